/*
 * Every read and write goes through dao(), which fetches the database session anew on each call;
 * when there is none, reads give empty lists and writes give 0. Entries are found by the Phone
 * column, which holds only the digits of the number, so numbers written differently but with the
 * same digits match. init must run before event requests are handled, as it registers with
 * EventBus and supplies the context for the contact name lookup.
 */
package com.bravolin.contacts.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bravolin.base.library.util.date.TimeFormatter;
import com.bravolin.businesslib.db.BlackWhileEntityDao;
import com.bravolin.businesslib.db.DaoSession;
import com.bravolin.businesslib.db.GreenDaoDBHelper;
import com.bravolin.businesslib.interfere.BlackWhileARouterService;
import com.bravolin.businesslib.model.BlackWhileEntity;
import com.bravolin.businesslib.model.GenEvent;
import com.bravolin.businesslib.path.ISettingPath;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The black (type 1) and white (type 2) list, kept in the app's database. A number is on one list
 * at most and is matched by its digits. Besides the direct calls it serves the detail screens'
 * requests: GenEvent 200560 (param: number) adds to the black list and answers "20057", or
 * "200561" on failure; GenEvent 20059 removes from it and answers "20058", or "200562".
 */
@Route(path = ISettingPath.MODEL_BLACKWHILE, name = "BlackWhileARouterService")
public class BlackWhileServiceManager implements BlackWhileARouterService {
    /**
     * Set by init; while it is null, names added through the event are "".
     */
    private Context context;

    @Override
    public void init(Context context) {
        this.context = context;
        // EventBus throws when an object registers twice, so a second init skips registering.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private BlackWhileEntityDao dao() {
        DaoSession session = GreenDaoDBHelper.getInstance().getDaoSession();
        return session == null ? null : session.getBlackWhileEntityDao();
    }

    /**
     * Example: "+1 (555) 010-2030" becomes "15550102030"; null becomes "".
     */
    private static String digits(String number) {
        return number == null ? "" : number.replaceAll("[^0-9]", "");
    }

    @Override
    public boolean isBlackWhileForNum(String number) {
        return !getBlackWhileForNum(number).isEmpty();
    }

    @Override
    public List<BlackWhileEntity> getBlackWhileForNum(String number) {
        BlackWhileEntityDao dao = dao();
        // A number with no digits would match on an empty Phone, so it returns no entries instead.
        if (dao == null || TextUtils.isEmpty(digits(number))) {
            return new ArrayList<>();
        }
        return dao.queryBuilder().where(BlackWhileEntityDao.Properties.Phone.eq(digits(number))).list();
    }

    @Override
    public List<BlackWhileEntity> getBlackWhileForType(int type) {
        BlackWhileEntityDao dao = dao();
        if (dao == null) {
            return new ArrayList<>();
        }
        // Newest added first.
        return dao.queryBuilder().where(BlackWhileEntityDao.Properties.Type.eq(type))
                .orderDesc(BlackWhileEntityDao.Properties.AddDate).list();
    }

    /**
     * @return 1 black list, 2 white list, 0 on neither
     */
    @Override
    public int getBlackWhileTypeForNum(String number) {
        List<BlackWhileEntity> list = getBlackWhileForNum(number);
        // addBlackWhileList leaves one entry per number, so for entries added through it the first
        // is the only one.
        return list.isEmpty() ? 0 : list.get(0).getType();
    }

    @Override
    public BlackWhileEntity getBlackWhileForNumType(String number, int type) {
        for (BlackWhileEntity entity : getBlackWhileForNum(number)) {
            if (entity.getType() == type) {
                return entity;
            }
        }
        return null;
    }

    @Override
    public int delBlackWhileForNumType(String number, int type) {
        BlackWhileEntity entity = getBlackWhileForNumType(number, type);
        // Only an entry of the given type is removed; a number on the white list asked with type 1
        // gives 0.
        return entity == null ? 0 : delBlackWhile(entity);
    }

    /**
     * Replaces any entry the number already has, so moving a number between the lists is one call.
     */
    @Override
    public int addBlackWhileList(BlackWhileEntity blackWhite) {
        BlackWhileEntityDao dao = dao();
        if (dao == null || blackWhite == null || TextUtils.isEmpty(digits(blackWhite.getNumber()))) {
            return 0;
        }
        // Phone is filled from the number here, so later lookups by digits find the entry.
        blackWhite.setPhone(digits(blackWhite.getNumber()));
        // Old entries of either type go first, then the new one is inserted; insert gives the new
        // row id, so a value above 0 means it was stored.
        dao.deleteInTx(getBlackWhileForNum(blackWhite.getNumber()));
        return dao.insert(blackWhite) > 0 ? 1 : 0;
    }

    @Override
    public int updateBlackWhile(BlackWhileEntity blackWhite) {
        BlackWhileEntityDao dao = dao();
        // Without an id the entity has no stored row to update or delete, so the answer is 0.
        if (dao == null || blackWhite == null || blackWhite.getId() == null) {
            return 0;
        }
        dao.update(blackWhite);
        return 1;
    }

    @Override
    public int delBlackWhile(BlackWhileEntity blackWhite) {
        BlackWhileEntityDao dao = dao();
        if (dao == null || blackWhite == null || blackWhite.getId() == null) {
            return 0;
        }
        dao.delete(blackWhite);
        return 1;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGenEvent(GenEvent event) {
        if (event.getEvent() == 200560) {
            // A null param becomes "null", which has no digits, so the add fails and "200561" is
            // posted.
            String number = String.valueOf(event.getParam());
            BlackWhileEntity entity = new BlackWhileEntity();
            entity.setName(context == null ? "" : ContactsDaoManager.getInstance().getContactNameFromPhone(context, number));
            entity.setNumber(number);
            entity.setAddDate(System.currentTimeMillis());
            entity.setAddTime(TimeFormatter.getCurrentTime());
            entity.setType(1);
            EventBus.getDefault().post(addBlackWhileList(entity) > 0 ? "20057" : "200561");
        } else if (event.getEvent() == 20059) {
            // Only a black-list entry is removed; a white-list entry for the same number stays and
            // the answer is "200562".
            EventBus.getDefault().post(delBlackWhileForNumType(String.valueOf(event.getParam()), 1) > 0 ? "20058" : "200562");
        }
    }
}

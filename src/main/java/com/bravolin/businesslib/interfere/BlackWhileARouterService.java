/*
 * Declares an ARouter provider contract for querying and maintaining black/white list entries,
 * keyed by phone number and an int list type. Lookups return lists or single BlackWhileEntity
 * values. Add, update and delete return int results, whose meaning rests with the implementation.
 */
package com.bravolin.businesslib.interfere;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.bravolin.businesslib.model.BlackWhileEntity;

import java.util.List;

public interface BlackWhileARouterService extends IProvider {
    /**
     * Yes/no check on a number alone; unlike the lookups below, it takes no list type.
     */
    boolean isBlackWhileForNum(String number);

    /**
     * 根据电话号码查询黑白名单
     */
    List<BlackWhileEntity> getBlackWhileForNum(String number);

    /**
     * 根据类型查询黑白名单
     */
    List<BlackWhileEntity> getBlackWhileForType(int type);

    /**
     * @param number 查询黑白名单的类型
     */
    int getBlackWhileTypeForNum(String number);

    /**
     * 根据电话好麻得到黑白名单实体
     *
     * @param number
     * @param type
     * @return
     */
    BlackWhileEntity getBlackWhileForNumType(String number, int type);

    /**
     * 删除某个黑白名单
     */
    int delBlackWhileForNumType(String number, int type);

    /**
     * 添加黑白名单
     */
    int addBlackWhileList(BlackWhileEntity blackWhite);

    /**
     * 更新/修改黑白名单
     */
    int updateBlackWhile(BlackWhileEntity blackWhite);

    /**
     * 删除黑白名单
     */
    int delBlackWhile(BlackWhileEntity blackWhite);
}

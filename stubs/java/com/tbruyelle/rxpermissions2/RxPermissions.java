// Stand-in for com.tbruyelle.rxpermissions2.RxPermissions (not served by Maven Central): runtime
// permission requests through the activity (a headless fragment calls requestPermissions), results
// as Observables on the main thread.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    static final String TAG = "RxPermissions";
    private final Activity mActivity;
    private RxPermissionsFragment mFragment;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    /** One Boolean per call: true when every permission is granted. */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.just(new Object()).compose(this.<Object>ensure(permissions));
    }

    /** One Permission per name. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.just(new Object()).compose(this.<Object>ensureEach(permissions));
    }

    /** For each upstream item, requests the permissions and emits true when all are granted. */
    public <T> ObservableTransformer<T, Boolean> ensure(final String... permissions) {
        return new ObservableTransformer<T, Boolean>() {
            @Override
            public ObservableSource<Boolean> apply(Observable<T> upstream) {
                return upstream.compose(RxPermissions.this.<T>ensureEach(permissions))
                        .buffer(permissions.length)
                        .map(new Function<List<Permission>, Boolean>() {
                            @Override
                            public Boolean apply(List<Permission> list) {
                                for (Permission p : list) {
                                    if (!p.granted) return false;
                                }
                                return true;
                            }
                        });
            }
        };
    }

    public <T> ObservableTransformer<T, Permission> ensureEach(final String... permissions) {
        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("RxPermissions.request/requestEach requires at least one input permission");
        }
        return new ObservableTransformer<T, Permission>() {
            @Override
            public ObservableSource<Permission> apply(Observable<T> upstream) {
                return upstream.observeOn(AndroidSchedulers.mainThread())
                        .concatMap(new Function<T, ObservableSource<Permission>>() {
                            @Override
                            public ObservableSource<Permission> apply(T t) {
                                return requestOnMain(permissions);
                            }
                        });
            }
        };
    }

    public boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < 23
                || mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Granted ones answer at once; the rest are asked for in one requestPermissions call. */
    private Observable<Permission> requestOnMain(String[] permissions) {
        List<Observable<Permission>> list = new ArrayList<>(permissions.length);
        List<String> unrequested = new ArrayList<>();
        RxPermissionsFragment fragment = null;
        for (String permission : permissions) {
            // The public RxPermissions also checks, before requesting, whether device policy has
            // revoked the permission, and reports a revoked one at once as denied without asking.
            // This stub has no such check, so a revoked permission is passed on to
            // requestPermissions like any other ungranted one.
            if (isGranted(permission)) {
                list.add(Observable.just(new Permission(permission, true, false)));
                continue;
            }
            if (fragment == null) fragment = getFragment();
            PublishSubject<Permission> subject = fragment.mSubjects.get(permission);
            if (subject == null) {
                subject = PublishSubject.create();
                fragment.mSubjects.put(permission, subject);
                unrequested.add(permission);
            }
            list.add(subject);
        }
        if (!unrequested.isEmpty()) {
            fragment.requestPermissions(unrequested.toArray(new String[0]));
        }
        return Observable.concatEager(list);
    }

    private RxPermissionsFragment getFragment() {
        if (mFragment == null) {
            FragmentManager fm = mActivity.getFragmentManager();
            mFragment = (RxPermissionsFragment) fm.findFragmentByTag(TAG);
            if (mFragment == null) {
                mFragment = new RxPermissionsFragment();
                fm.beginTransaction().add(mFragment, TAG).commitAllowingStateLoss();
                fm.executePendingTransactions();
            }
        }
        return mFragment;
    }
}

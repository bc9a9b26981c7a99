// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2.RxPermissions): Android's runtime
// permission request as an Observable, over checkSelfPermission / requestPermissions through a
// headless support fragment added to the activity. Permissions already granted answer at once;
// the others are asked for together and answer when the user has decided.
package com.tbruyelle.rxpermissions2;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

/**
 * Each request is deferred until subscription, so asking happens once per subscriber. A pending
 * permission shares one subject with the fragment, so overlapping requests wait for the same
 * answer. The library's ensure transformers are absent.
 */
public class RxPermissions {

    private static final String TAG = "RxPermissions";

    private final RxPermissionsFragment fragment;

    public RxPermissions(@NonNull FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        RxPermissionsFragment existing = (RxPermissionsFragment) manager.findFragmentByTag(TAG);
        if (existing == null) {
            existing = new RxPermissionsFragment();
            manager.beginTransaction().add(existing, TAG).commitNowAllowingStateLoss();
        }
        fragment = existing;
    }

    /** Emits once: true when every permission is granted. */
    public Observable<Boolean> request(final String... permissions) {
        return requestEach(permissions).buffer(permissions.length).map(new Function<List<Permission>, Boolean>() {
            @Override
            public Boolean apply(List<Permission> answers) {
                for (Permission answer : answers) {
                    if (!answer.granted) {
                        return false;
                    }
                }
                return !answers.isEmpty();
            }
        });
    }

    /** Emits one Permission per requested permission, in the order asked. */
    public Observable<Permission> requestEach(final String... permissions) {
        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("RxPermissions.request/requestEach requires at least one input permission");
        }
        return Observable.defer(new Callable<ObservableSource<Permission>>() {
            @Override
            public ObservableSource<Permission> call() {
                return requestImplementation(permissions);
            }
        });
    }

    private Observable<Permission> requestImplementation(String... permissions) {
        List<Observable<Permission>> answers = new ArrayList<>(permissions.length);
        List<String> toAsk = new ArrayList<>();
        for (String permission : permissions) {
            // Only checkSelfPermission decides here. The library also reports a permission revoked
            // by device policy as denied without asking, which this stub never does.
            if (fragment.isGranted(permission)) {
                answers.add(Observable.just(new Permission(permission, true, false)));
                continue;
            }
            PublishSubject<Permission> subject = fragment.getSubjectByPermission(permission);
            if (subject == null) {
                subject = PublishSubject.create();
                fragment.setSubjectForPermission(permission, subject);
                toAsk.add(permission);
            }
            answers.add(subject);
        }
        if (!toAsk.isEmpty()) {
            fragment.requestPermissions(toAsk.toArray(new String[0]));
        }
        return Observable.concat(Observable.fromIterable(answers));
    }

    public boolean isGranted(String permission) {
        return fragment.isGranted(permission);
    }
}

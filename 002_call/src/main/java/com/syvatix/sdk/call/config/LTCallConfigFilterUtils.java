/*
 * Picks the config index entries that match the running device. Each Index holds four strings that
 * are compared with the device code, the OS release, mLTVersion and mAccount, and "*" matches
 * anything. The constructor sets only the first two. With mLTVersion or mAccount null, equals
 * returns false, so only "*" passes in that field. toFilter keeps every match; toFilterFirst
 * returns the first match in list order, or null.
 */
package com.syvatix.sdk.call.config;

import android.os.Build;

import com.syvatix.sdk.call.LTCallLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LTCallConfigFilterUtils {

    LTCallConfigUpdater.Index mIndex;
    String mModel, mOSVersion, mLTVersion, mAccount;

    /**
     * Keeps matches in iteration order. A null predicate gives an empty list, not null.
     */
    public static <T> Collection<T> filter(Collection<T> col,
                                           Predicate<T> predicate) {
        Collection<T> result = new ArrayList<T>();
        for (T element : col) {
            if (predicate != null && predicate.apply(element)) {
                result.add(element);
            }
        }
        return result;
    }

    public static <T> Collection<T> filterFirst(Collection<T> col,
                                                Predicate<T> predicate) {
        Collection<T> result = new ArrayList<T>();
        for (T element : col) {
            if (predicate != null && predicate.apply(element)) {
                result.add(element);
                return result;
            }
        }
        return null;
    }

    public LTCallConfigFilterUtils() {
        mIndex = new LTCallConfigUpdater.Index();
        mModel = Build.DEVICE;
        LTCallLog.d("LTCallConfigFilterUtils", "mModel:" + mModel);
        mOSVersion = Build.VERSION.RELEASE;
    }

    public List<LTCallConfigUpdater.Index> toFilter(List<LTCallConfigUpdater.Index> col) {
        // The cast holds because filter always builds an ArrayList.
        return (List<LTCallConfigUpdater.Index>) filter(col, predicate);
    }

    public LTCallConfigUpdater.Index toFilterFirst(List<LTCallConfigUpdater.Index> col) {
        List<LTCallConfigUpdater.Index> indexTable = (List<LTCallConfigUpdater.Index>) filterFirst(col, predicate);
        if (indexTable != null && indexTable.size() > 0) {
            return indexTable.get(0);
        }
        return null;
    }

    Predicate<LTCallConfigUpdater.Index> predicate = new Predicate<LTCallConfigUpdater.Index>() {
        public boolean apply(LTCallConfigUpdater.Index entity) {
            String model = entity.getA01();
            String osVersion = entity.getA02();
            String ltVersion = entity.getA03();
            String account = entity.getA04();

            // Only the model comparison ignores case. A null field in an entry throws a
            // NullPointerException here, and that exception also ends the filter call.
            boolean isRightModel = model.equals("*") || model.toLowerCase().equals(mModel.toLowerCase());
            boolean isRightOSVersion = osVersion.equals("*") || osVersion.equals(mOSVersion);
            boolean isRightLTVersion = ltVersion.equals("*") || ltVersion.equals(mLTVersion);
            boolean isRightAccount = account.equals("*") || account.equals(mAccount);

            return isRightModel && isRightOSVersion
                    && isRightLTVersion && isRightAccount;
        }
    };

    public interface Predicate<T> {

        boolean apply(T type);
    }
}

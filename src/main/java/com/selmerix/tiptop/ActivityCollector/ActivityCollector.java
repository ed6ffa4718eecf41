/*
 * Static list of open activities shared by every BaseActivity: they add themselves on create and
 * remove themselves on destroy, and finishSome finishes every registered one at once and then
 * empties the list.
 */
package com.selmerix.tiptop.ActivityCollector;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理App中打开的Activity。BaseActivity在创建时加入activities，销毁时移除。
 * LoginByCodeActivity不是BaseActivity，它通过loginbycode单独登记，以便密码登录成功后结束它。
 */
public class ActivityCollector {

    /**
     * 当前存活的BaseActivity
     */
    public static List<Activity> activities = new ArrayList<>();

    /**
     * 短信验证码登录页面
     */
    public static Activity loginbycode;

    /**
     * There is no duplicate check, so adding the same activity twice keeps two entries, and one
     * removeActivity call drops only the first.
     */
    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 结束所有登记过的Activity（退出程序、注销登录时使用）
     */
    public static void finishSome() {
        // A copy is walked, because each finished activity removes itself in onDestroy.
        List<Activity> list = new ArrayList<>(activities);
        for (Activity activity : list) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // The list is emptied right away instead of waiting for each onDestroy, so it is empty as
        // soon as finishSome returns.
        activities.clear();
    }
}

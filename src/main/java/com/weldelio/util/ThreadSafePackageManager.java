/*
 * Wraps a PackageManager so that every query goes through a synchronized method of this wrapper,
 * and calls made through the same instance therefore run one at a time. Calls on the wrapped
 * PackageManager made elsewhere are not serialized by it. Each method forwards its arguments
 * unchanged and passes NameNotFoundException straight to the caller.
 */
package com.weldelio.util;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.util.List;

public class ThreadSafePackageManager {
   /**
    * Set once by the constructor and never reassigned; a null manager would surface as a
    * NullPointerException on the first call.
    */
   private PackageManager mPm;
   
   public ThreadSafePackageManager(PackageManager pm) {
      mPm = pm;
   }
   
   public synchronized Drawable getApplicationIcon(String packageName)  throws NameNotFoundException {
      return  mPm.getApplicationIcon(packageName);
   }
   
   public synchronized ApplicationInfo getApplicationInfo(String packageName, int flags) throws NameNotFoundException {
      return mPm.getApplicationInfo(packageName, flags);   
   }
   
   public synchronized  CharSequence getApplicationLabel(ApplicationInfo info) {
      return mPm.getApplicationLabel(info);
   }
   
   public synchronized  List<PackageInfo> getInstalledPackages(int flags) {
      return mPm.getInstalledPackages(flags);
   }
   
   public synchronized Intent getLaunchIntentForPackage(String packageName) {
      return mPm.getLaunchIntentForPackage(packageName);
   }
   
   public synchronized PackageInfo getPackageInfo(String packageName, int flags) throws NameNotFoundException {
      return mPm.getPackageInfo(packageName, flags);
   }
   
   /**
    * Shortcut for getPackageInfo(...).versionCode, taken within a single hold of the lock.
    */
   public synchronized  int getVersionCode(String packageName, int flags) throws NameNotFoundException {
      return mPm.getPackageInfo(packageName, flags).versionCode;
   }
   
   public synchronized  List<ResolveInfo> queryIntentActivities(Intent intent, int flags) {
      return mPm.queryIntentActivities(intent, flags);
   }
}

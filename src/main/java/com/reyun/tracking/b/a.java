/*
 * Collects a device identifier string into d_3 through several interchangeable strategies, then
 * reports it to the callback passed in. The strategies are reflection on a named class, a
 * ContentResolver query, a ContentProvider call, and binding a service whose binder is handed to
 * f. Every strategy writes d_3 only on success; on any failure it logs and returns, leaving
 * whatever an earlier strategy stored. Each service-binding strategy first checks that the target
 * package is installed, binds with the shared connection e, reads through the binder, and unbinds.
 * The entry point a() reports d_3 at once when a stored "devid" exists; otherwise it hands a new b
 * to the tracking SDK through b().
 */
package com.reyun.tracking.b;

import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.reyun.tracking.a.j;

import java.lang.reflect.Method;

public class a {
   private String a_4 = "OAIDInfo";
   /**
    * Starts as the four-letter string "null", not a null reference, so a() can pass it to the
    * callback even when no strategy has filled it.
    */
   String d_3 = "null";
   /**
    * Shared connection object for all binding strategies; since bindService takes it, it acts as
    * the ServiceConnection, and a() on it supplies the bound IBinder.
    */
   private e e = new e();
   c b;
   Context c;

   public a(c callback, Context context) {
      this.b = callback;
      this.c = context;
   }

   public void a() {
      // The lookup key is this app's package name with "oaid" appended, plus the field name
      // "devid"; an empty or absent result sends control to b() instead of the callback.
      String devid = g.a(this.c, this.c.getPackageName() + "oaid", "devid");
      if (TextUtils.isEmpty(devid)) {
         this.b();
      } else {
         // The false flag is passed together with d_3, which at this point may still be the
         // initial "null" string.
         this.b.a(this.d_3, false);
      }

   }

   // 通过反射调用 methodName(Context) 读取OAID
   public void a(String className, String methodName, Object ctx) {
      try {
         Class clazz = Class.forName(className);
         // newInstance needs an accessible no-argument constructor; a missing class, missing
         // method or non-String return value all end in the Throwable catch below.
         Object obj = clazz.newInstance();
         Method method = clazz.getMethod(methodName, Context.class);
         if (obj != null && method != null) {
            this.d_3 = (String)method.invoke(obj, ctx);
         }
      } catch (Throwable t) {
         Log.d(this.a_4, "getOaidFormInvoke error: " + t.toString());
      }

   }

   // 通过ContentResolver查询读取OAID
   public void a(String pkgName, String providerAuthority, String oaid) {
      // An empty package name skips the installed-package check and goes straight to the query.
      if (!TextUtils.isEmpty(pkgName)) {
         try {
            // getPackageInfo throws when the package is not installed, which ends this strategy
            // without touching d_3.
            this.c.getPackageManager().getPackageInfo(pkgName, 0);
         } catch (Throwable t) {
            Log.d(this.a_4, "check package error: " + t.toString());
            return;
         }
      }

      Uri uri = Uri.parse(providerAuthority);
      ContentResolver contentResolver = this.c.getContentResolver();

      try {
         // A non-empty oaid argument becomes the single selection argument of the query; an empty
         // one passes no arguments, and the cursor goes to d.a to produce the string.
         this.d_3 = d.a(contentResolver.query(uri, (String[])null, (String)null, TextUtils.isEmpty(oaid) ? null : new String[]{oaid}, (String)null));
      } catch (Throwable t) {
         Log.d(this.a_4, "getOaidFormResolver error: " + t.toString());
      }

   }

   public void a(String pkgName, String className, String action, int code) {
      try {
         this.c.getPackageManager().getPackageInfo(pkgName, 0);
      } catch (Throwable t) {
         Log.d(this.a_4, "check getOaidFormClass package error: " + t.toString());
         return;
      }

      Intent intent = new Intent();
      intent.setClassName(pkgName, className);
      // Flag 1 is Context.BIND_AUTO_CREATE; the read and unbind happen only when binding was
      // accepted.
      if (this.c.bindService(intent, this.e, 1)) {
         try {
            IBinder binder = this.e.a();
            if (binder != null) {
               this.d_3 = (new f(binder, action, code)).a();
            }
         } catch (Throwable t) {
            Log.d(this.a_4, "getOaidFormComponent error: " + t.toString());
         }
         // Sits after the try/catch so the connection is released even when reading through the
         // binder threw.
         this.c.unbindService(this.e);
      }

   }

   public void a(String pkgName, String className, String action, String oaid, int code) {
      try {
         this.c.getPackageManager().getPackageInfo(pkgName, 0);
      } catch (Throwable t) {
         Log.d(this.a_4, "check package error: " + t.toString());
         return;
      }

      // The second argument becomes the Intent action and the third the target package, while the
      // first is used only for the installed check.
      Intent intent = new Intent(className);
      intent.setPackage(action);
      if (this.c.bindService(intent, this.e, 1)) {
         try {
            IBinder binder = this.e.a();
            if (binder != null) {
               this.d_3 = (new f(binder, oaid, code)).a();
            }
         } catch (Throwable t) {
            Log.d(this.a_4, "getOaidFormComponent error: " + t.toString());
         }
         this.c.unbindService(this.e);
      }

   }

   public void a(String pkgName, String action, String cPkgName, String cName, String oaid, int code) {
      try {
         this.c.getPackageManager().getPackageInfo(pkgName, 0);
      } catch (Throwable t) {
         Log.d(this.a_4, "check component package error: " + t.toString());
         return;
      }

      Intent intent = new Intent();
      intent.setAction(action);
      // The installed check uses pkgName, but the bound component comes from cPkgName and cName.
      intent.setComponent(new ComponentName(cPkgName, cName));
      if (this.c.bindService(intent, this.e, 1)) {
         try {
            IBinder binder = this.e.a();
            if (binder != null) {
               this.d_3 = (new f(binder, oaid, code)).a();
            }
         } catch (Throwable t) {
            Log.d(this.a_4, "getOaidFormComponent error: " + t.toString());
         }
         this.c.unbindService(this.e);
      }

   }

   public void a(String pkgName, String className, String action, String key, String extra, String oaid, int code) {
      try {
         this.c.getPackageManager().getPackageInfo(pkgName, 0);
      } catch (Throwable t) {
         Log.d(this.a_4, "check getOaidFormClass package error: " + t.toString());
         return;
      }

      Intent intent = new Intent();
      intent.setClassName(pkgName, className);
      intent.setAction(action);
      // key and extra are attached as a string extra on the bind Intent.
      intent.putExtra(key, extra);
      if (this.c.bindService(intent, this.e, 1)) {
         try {
            IBinder binder = this.e.a();
            if (binder != null) {
               this.d_3 = (new f(binder, oaid, code)).a();
            }
         } catch (Throwable t) {
            Log.d(this.a_4, "getOaidFormComponent2 error: " + t.toString());
         }
         this.c.unbindService(this.e);
      }

   }

   public void a(String pkgName, String action, String cPkgName, String cName, String packageName, String key, String extra, int code) {
      try {
         this.c.getPackageManager().getPackageInfo(pkgName, 0);
      } catch (Throwable t) {
         Log.d(this.a_4, "check component2 package error: " + t.toString());
         return;
      }

      Intent intent = new Intent();
      intent.setAction(action);
      intent.setComponent(new ComponentName(cPkgName, cName));
      if (this.c.bindService(intent, this.e, 1)) {
         try {
            IBinder binder = this.e.a();
            if (binder != null) {
               // Here key goes to the f constructor, and the three-argument read receives this
               // app's package name, packageName and extra.
               this.d_3 = (new f(binder, key, code)).a(this.c.getPackageName(), packageName, extra);
            }
         } catch (Throwable t) {
            Log.d(this.a_4, "getOaidFormComponent error: " + t.toString());
         }
         this.c.unbindService(this.e);
      }

   }

   /**
    * Returns true when d.a(pkgName, key) matches providerAuthority ignoring case; otherwise
    * returns true only if d.a(oaid, key) is non-empty and differs from insertUri, so equal values,
    * for example both "x", give false. It never writes d_3.
    */
   public boolean a(String pkgName, String providerAuthority, String oaid, String insertUri) {
      String key = h.a[4];
      String strVal = d.a(pkgName, key);
      if (!TextUtils.isEmpty(strVal) && strVal.equalsIgnoreCase(providerAuthority)) {
         return true;
      } else {
         String present = d.a(oaid, key);
         return !TextUtils.isEmpty(present) && !present.equalsIgnoreCase(insertUri);
      }
   }

   public void b() {
      // Hands a new b holding this instance to the object returned for j.Tracking, which is how
      // the fallback path continues.
      com.reyun.tracking.sdk.a.a(j.Tracking).a(new b(this));
   }

   // 通过ContentProvider的call方法读取OAID，code为0时取结果
   public void b(String path, String method, String pkg) {
      Uri uri = Uri.parse(path);

      try {
         Bundle bundle = null;
         // From API 18 the call goes through an explicitly acquired ContentProviderClient, which
         // must be freed in the finally block.
         if (Build.VERSION.SDK_INT > 17) {
            ContentProviderClient client = this.c.getContentResolver().acquireContentProviderClient(uri);
            try {
               bundle = client.call(method, (String)null, (Bundle)null);
            } finally {
               // ContentProviderClient.close() exists only from API 24, so older releases use
               // release().
               if (Build.VERSION.SDK_INT >= 24) {
                  client.close();
               } else {
                  client.release();
               }
            }
         } else {
            bundle = this.c.getContentResolver().call(uri, method, (String)null, (Bundle)null);
         }

         // A bundle without "code" reads as -1 and is ignored; only code 0 takes the string stored
         // under the pkg key.
         if (bundle.getInt("code", -1) == 0) {
            this.d_3 = bundle.getString(pkg);
         }
      } catch (Exception ex) {
         Log.d(this.a_4, "getOaidFormCall error: " + ex.toString());
      }

   }
}

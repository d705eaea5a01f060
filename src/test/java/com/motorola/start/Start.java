package com.motorola.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches one screen of the app in Robolectric, as the device would. It registers the
 * host stand-ins (media provider, web service, DLNA and remote-media services), resolves the
 * launcher from the manifest (or -Dstart.activity), passes -Dstart.extras, runs the main looper,
 * prints the visible texts of the window and writes it as a PNG to target/screens/. The device's
 * geocoder is GeocoderHost, which knows no places: it answers nothing, as an offline one would.
 * -Dstart.pictures=DIR puts DIR's files into the camera folder (dcim/Camera of the external storage)
 * and each subfolder of DIR into a folder of its name there, then into the media stand-in.
 * Run with: mvn test -Dtest=Start [-Dstart.activity=CLASS] [-Dstart.extras=K=v,K:int=5] [-Dstart.pictures=DIR]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GeocoderHost.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String pictures = System.getProperty("start.pictures");
        Hosts.register(app, pictures == null ? null : new File(pictures));

        Intent intent = new Intent(Intent.ACTION_MAIN);
        String name = System.getProperty("start.activity");
        if (name == null || name.isEmpty()) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
            name = launcher.activityInfo.name;
            intent.setPackage(null);
        }
        putExtras(intent, System.getProperty("start.extras", ""));
        intent.setClassName(app, name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Lets the app's background loaders finish and hand their results to the main thread.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " shows:");
        printTexts(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens", cls.getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("== window written to " + out.getAbsolutePath());
    }

    /** KEY=value (String), KEY:int=5, KEY:long=5, KEY:boolean=true, separated by commas. */
    private static void putExtras(Intent intent, String spec) {
        for (String item : spec.split(",")) {
            int eq = item.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String[] key = item.substring(0, eq).split(":");
            String value = item.substring(eq + 1);
            String type = key.length > 1 ? key[1] : "string";
            if (type.equals("int")) {
                intent.putExtra(key[0], Integer.parseInt(value));
            } else if (type.equals("long")) {
                intent.putExtra(key[0], Long.parseLong(value));
            } else if (type.equals("boolean")) {
                intent.putExtra(key[0], Boolean.parseBoolean(value));
            } else {
                intent.putExtra(key[0], value);
            }
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}

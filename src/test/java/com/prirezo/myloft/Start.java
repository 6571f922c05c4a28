package com.prirezo.myloft;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * README's start command: runs {@link StartApp} under Robolectric, the app's Android host, and
 * hands it what to start, from the system property "start.args" or the command line: nothing, the
 * app ({@link StartApp}); "share URL", the share flow (StartShare); "survey", the SDK's example
 * (io.refiner.StartSurvey).
 */
public final class Start {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (args.length > 0) System.setProperty("start.args", String.join(" ", args));
        String what = System.getProperty("start.args", "").trim().split(" ")[0];
        Class<?> run = StartApp.class;
        try {
            if (what.equals("share")) run = Class.forName("com.prirezo.myloft.StartShare");
            if (what.equals("survey")) run = Class.forName("io.refiner.StartSurvey");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Result result = JUnitCore.runClasses(run);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Prints what the activity shows and writes target/NAME.png of its window. */
    public static void show(Activity activity, String name) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        show(activity.getWindow().getDecorView(), name);
    }

    /** Prints what the view shows and writes target/NAME.png of it. */
    public static void show(View root, String name) throws Exception {
        int width = 1080, height = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print(root, "  ");
        System.out.println("   screen: " + file.getPath());
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (!(view instanceof ViewGroup)) {
            System.out.println(indent + view.getClass().getSimpleName());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
    }
}

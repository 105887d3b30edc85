/*
 * Stand-in for the Android host's launcher (not a test): Robolectric starts the launcher activity that the manifest
 * names, with the backend stand-in running; a short driver then does what a first-time user does (reads and accepts
 * the privacy dialog, grants the permissions, waits out the splash), prints the texts the main screen shows and
 * saves a screenshot of it to target/start/main.png. Run: see README.md ("Start the app").
 */
package com.misaren.explorer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.ensureStarted();
        Activity splash = Host.launch();

        Host.waitUntil(() -> Host.shownDialog(splash) != null, 5000);
        View dialog = Host.shownDialog(splash).getDialog().getWindow().getDecorView();
        System.out.println("== privacy dialog ==");
        Host.texts(dialog).forEach(System.out::println);
        dialog.findViewById(R.id.tv_confirm).performClick();

        Host.answerPermissions(splash, true);
        Intent next = Host.awaitStarted(splash, 20000);
        Activity main = Host.start(next);
        Host.idle(1000);

        System.out.println("== " + main.getClass().getSimpleName() + " ==");
        View root = main.getWindow().getDecorView();
        Host.texts(root).forEach(System.out::println);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start/main.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }
}

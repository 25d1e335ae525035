/*
 * The start (README): runs the app under Robolectric as its Android host, with the SDK server
 * stand-in (SdkServer) up and the SDK's base URL pointed at it. It launches the manifest's
 * launcher, allows the permissions, follows the splash to XyGame, then sends the Lua messages of the
 * file named by -Dlua.file ("<msg id> <params>" a line) through PlatformActivity.sendMsgToJava
 * ("login <account> <password>": the player fills in the open login dialog and taps login),
 * printing what Lua receives, each request the server gets, each toast and each screen that opens. -Dscreen.png=FILE saves the
 * last screen as a PNG.
 */
package com.zenvodor.xym.tw.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import org.cocos2dx.platform.PlatformActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostRunner {

    private int toastsSeen;
    private int requestsSeen;
    private Dialog lastDialog;
    private Activity top;

    @Test
    public void run() throws Exception {
        System.out.println("[server] " + SdkServer.start());
        top = AppHost.startGame();
        System.out.println("[screen] " + top.getClass().getName());
        report();
        String file = System.getProperty("lua.file", "");
        if (!file.isEmpty()) {
            List<String> lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
            int callback = 100;
            for (String line : lines) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split("\\s+", 2);
                if (parts[0].equals("login")) {
                    // Not a Lua message: the player types account and password into the open login dialog.
                    String[] credentials = parts[1].split("\\s+");
                    System.out.println("[player] login " + credentials[0]);
                    AppHost.typeLogin(credentials[0], credentials[1]);
                    AppHost.idle(300);
                    report();
                    continue;
                }
                callback++;
                System.out.println("[lua] msg " + parts[0] + " callback " + callback
                        + (parts.length > 1 ? " params " + parts[1] : ""));
                PlatformActivity.sendMsgToJava(Float.parseFloat(parts[0]), callback, parts.length > 1 ? parts[1] : null);
                AppHost.idle(1500);
                report();
            }
        }
        String png = System.getProperty("screen.png", "");
        if (!png.isEmpty()) {
            View view = lastDialog != null && lastDialog.isShowing()
                    ? lastDialog.getWindow().getDecorView() : top.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            view.draw(new android.graphics.Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[png] " + png);
        }
    }

    /** Prints the server requests, toasts, dialogs and screens since the last report; opens the screens. */
    private void report() {
        List<SdkServer.Request> requests = SdkServer.requests();
        for (; requestsSeen < requests.size(); requestsSeen++) {
            System.out.println("[request] " + requests.get(requestsSeen));
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            System.out.println("[toast] " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen)), "text"));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != lastDialog) {
            lastDialog = dialog;
            System.out.println("[dialog] " + dialog.getClass().getName());
        }
        Intent intent;
        while ((intent = AppHost.nextStarted()) != null) {
            System.out.println("[screen] " + (intent.getComponent() != null
                    ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData()));
            if (intent.getComponent() != null
                    && intent.getComponent().getPackageName().equals(top.getPackageName())) {
                top = AppHost.open(intent);
                AppHost.idle(1500);
            }
        }
    }
}

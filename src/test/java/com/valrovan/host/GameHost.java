/*
 * Plays the engine's role from a script. After StandInServer and MainActivity start, each call
 * line is matched to a public method by name and argument count. Its arguments are converted and
 * the method is invoked. The line, any return value and any thrown cause are printed. settle runs
 * after setup and after every call, so posted work and replies from other threads are handled
 * before the next line. A bad line is reported and skipped, so one failure never stops the script.
 */
package com.valrovan.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valrovan.game.MainActivity;
import com.valrovan.standin.StandInServer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host example: does the engine's part and no more. It starts the stand-in server, builds
 * MainActivity, and calls the methods listed in a calls file by name (one call a line: the name,
 * then each argument after a '|'; an int parameter gets its text as a number), letting the main
 * thread and the network answers run after each. UnityPlayer prints every UnitySendMessage.
 * Not a test: run it with -Dtest=GameHost -Dcalls=path/to/calls.txt (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {

    @Test
    public void run() throws Exception {
        StandInServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // This default path, relative to the working directory, is used when -Dcalls is not given.
        String calls = System.getProperty("calls", "src/test/resources/host/calls.txt");
        for (String line : Files.readAllLines(Paths.get(calls))) {
            // isBlank also skips lines of only spaces. The '#' must be the first character, so an
            // indented one is read as a call.
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            // The -1 limit keeps trailing empty fields. So "Name|" calls a one-argument method
            // with "", while "Name" calls one that takes no arguments.
            String[] parts = line.split("\\|", -1);
            String name = parts[0].trim();
            String[] args = Arrays.copyOfRange(parts, 1, parts.length);
            System.out.println("> " + line);
            // Methods are matched by name and count only. With two overloads of the same count,
            // whichever getMethods lists first is used, and that order is not fixed.
            Method method = find(name, args.length);
            if (method == null) {
                System.out.println("  MainActivity has no public " + name + " taking " + args.length + " arguments");
                continue;
            }
            try {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    // Only int parameters are trimmed and parsed. Every other parameter gets the
                    // raw text, spaces included.
                    values[i] = method.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(args[i].trim()) : args[i];
                }
                Object result = method.invoke(main, values);
                if (method.getReturnType() != void.class) {
                    System.out.println("  returned " + result);
                }
            } catch (InvocationTargetException e) {
                System.out.println("  threw " + e.getCause());
            } catch (NumberFormatException e) {
                System.out.println("  not a number: " + e.getMessage());
            }
            settle();
        }
    }

    private static Method find(String name, int argCount) {
        // getMethods lists public methods only, inherited ones included, so Activity's own public
        // methods can be called too.
        for (Method method : MainActivity.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == argCount) {
                return method;
            }
        }
        return null;
    }

    /** Runs what the call posted to the main thread, giving network answers half a second to come. */
    private static void settle() throws InterruptedException {
        // Ten rounds of idling and a 50 ms sleep give replies from other threads 500 ms to post
        // back. The last idle runs what arrived during the final sleep.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

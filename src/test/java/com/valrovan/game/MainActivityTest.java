/*
 * Drives MainActivity under Robolectric the way the game engine would, by calling its public
 * bridge methods. It checks the messages they send back through the test UnityPlayer, whose static
 * messages list collects every message in order. setUp adds an accelerometer before the activity
 * is built. It then sets the persistent data path that record, photo and crop paths are resolved
 * under. Much of the work is posted to the main looper, so tests idle it before reading last().
 * The first group of tests runs each job end to end. The second pins down the edge rules those
 * jobs rely on.
 */
package com.valrovan.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.zalbezo.gp.Await;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

/** The game bridge's jobs as the engine runs them: MainActivity built, its public methods called. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Prefix of every expected message, as in "ValrovanPhoneToolsObj.OnShake()".
     */
    private static final String TOOLS = "ValrovanPhoneToolsObj.";

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private Sensor accelerometer;
    private String dataPath;

    @Before
    public void setUp() {
        // messages is static and outlives a test, so it is cleared before the new activity's start
        // can add to it.
        UnityPlayer.messages.clear();
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The sensor is added before setup() so that it already exists when the activity is built.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        dataPath = main.getFilesDir().getPath();
        // Paths in later calls and messages are relative to this directory. For example,
        // "/record/v.amr" means dataPath + "/record/v.amr".
        main.SetPersistentDataPath(dataPath);
    }

    @After
    public void tearDown() {
        Await.settle();
        // startSetsUpTheBridgeAndDestroyTearsItDown destroys the activity itself, so it must not
        // be destroyed a second time here.
        if (!main.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String last() {
        // Gives "" when nothing was sent, so checks on it fail by comparison rather than by an
        // index error.
        return UnityPlayer.messages.isEmpty() ? "" : UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    /**
     * The expected reply is OnBatteryChange(scale,level,flag). In these tests the flag is 1 for
     * CHARGING and FULL and 0 for DISCHARGING.
     */
    private void battery(int scale, int level, int status) {
        main.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_STATUS, status));
        idle();
    }

    private void wifi(String bssid, int rssi) {
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the active network and WifiManager's connection info are faked.
        // batteryAndWifiMessageForms shows that a null BSSID still reports as not connected.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setRssi(rssi);
        shadowOf((WifiManager) main.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private static File jpeg(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real bitmap is compressed at quality 90, so the code under test decodes a true
            // width and height from the file.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static BitmapFactory.Options size(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header. decodeFile then returns null but fills in
        // outWidth and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    private static void click(Activity activity, String id) {
        // The id is looked up by name at run time. An unknown name gives 0, findViewById returns
        // null, and the click throws NullPointerException.
        activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())).performClick();
    }

    /** TakePhoto(type) as the engine calls it: the photo screen MainActivity starts. */
    private TakePhotoActivity takePhoto(String type) {
        main.TakePhoto(type);
        // Robolectric records the started intent but does not launch it. The intent is then used
        // to build TakePhotoActivity for real.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(TakePhotoActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(TakePhotoActivity.class, started).setup().get();
    }

    /** The crop screen's intent after the album answers with the picked image. */
    private Intent pick(Uri picked) {
        TakePhotoActivity photo = takePhoto("selectPhoto");
        // The first for-result intent is the album pick. Answering it OK with the URI as data
        // makes the screen start the crop screen, and that crop intent is returned.
        shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        return shadowOf(photo).getNextStartedActivityForResult().intent;
    }

    @Test
    public void startSetsUpTheBridgeAndDestroyTearsItDown() {
        int flags = main.getWindow().getDecorView().getSystemUiVisibility();
        // Only these two flags are masked out, so other visibility bits do not affect the check.
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                flags & (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(PermissionUtils.CODE_MULTI_PERMISSION, request.requestCode);
        // The start-up request asks for five permissions at once, under CODE_MULTI_PERMISSION.
        assertEquals(5, request.requestedPermissions.length);
        battery(100, 80, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals(TOOLS + "OnBatteryChange(100,80,0)", last());
        // an activity result reaches EyouSDK through the SDK and the platform: a failed Google sign-in
        main.init();
        main.login();
        idle();
        // The agree control on the SDK's latest dialog is clicked before the activity result is
        // delivered.
        ShadowDialog.getLatestDialog().findViewById(main.getResources().getIdentifier("eyou_agree", "id", main.getPackageName())).performClick();
        // An OK result with an empty intent is expected to end in the link_error toast.
        main.onActivityResult(9001, Activity.RESULT_OK, new Intent());
        assertEquals(main.getString(main.getResources().getIdentifier("link_error", "string", main.getPackageName())), ShadowToast.getTextOfLatestToast());

        // After destroy, a new battery broadcast must add no message, which shows the receiver was
        // removed.
        controller.pause().stop().destroy();
        UnityPlayer.messages.clear();
        battery(100, 70, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void copyTextToClipboard() {
        main.CopyTextToClipboard("player-42");
        idle();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("player-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void pushIdIsMadeOnceAndKept() {
        String pushId = main.GetPushId();
        assertFalse(pushId.isEmpty());
        assertEquals(pushId, main.GetPushId());
    }

    @Test
    public void batteryStatusResendsTheLastBroadcast() {
        battery(100, 57, BatteryManager.BATTERY_STATUS_CHARGING);
        UnityPlayer.messages.clear();
        // getBatteryStatus sends the last broadcast's values again. Here they come from the
        // CHARGING broadcast, so the reply is (100,57,1).
        main.getBatteryStatus();
        idle();
        assertEquals(TOOLS + "OnBatteryChange(100,57,1)", last());
    }

    @Test
    public void wifiStatusReportsConnectionAndSignal() {
        wifi("00:11:22:33:44:55", -55);
        main.getWifiStatus();
        idle();
        assertEquals(TOOLS + "OnWifiChange(1,-55)", last());
    }

    @Test
    public void persistentDataPathPlacesTheRecordings() {
        String path = new File(dataPath, "persist").getPath();
        main.SetPersistentDataPath(path);
        // Starting a recording creates the record folder under the path set just before. The test
        // checks only that folder.
        main.RecordVoice("Start");
        main.RecordVoice("Cancel");
        assertTrue(new File(path, "record").isDirectory());
    }

    @Test
    public void takePhotoCapturesCropsAndReportsTheImage() throws Exception {
        // Both permissions are granted up front, so the screen goes straight to the camera intent.
        // takePhotoRefusedPermissionOrUnknownTypeFinishes covers the request path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TakePhotoActivity photo = takePhoto("takePhoto");
        ShadowActivity.IntentForResult capture = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera is given a content URI, not a file URI, for its output.
        assertEquals("content", ((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // No camera app runs, so the raw photo is written by hand at the path the screen reads
        // before the result arrives.
        jpeg(new File(dataPath, "image_raw.jpg"), 300, 200);
        shadowOf(photo).receiveResult(capture.intent, Activity.RESULT_OK, null);

        Intent crop = shadowOf(photo).getNextStartedActivityForResult().intent;
        // The crop screen receives the raw photo's absolute path, plus a cropPath to write to.
        assertEquals(new File(dataPath, "image_raw.jpg").getPath(), crop.getStringExtra("imagePath"));
        jpeg(new File(crop.getStringExtra("cropPath")), 256, 256);
        shadowOf(photo).receiveResult(crop, Activity.RESULT_OK, null);
        // The reported path is relative to dataPath, and success also finishes the screen.
        assertEquals(TOOLS + "OnTakePhoto(/image_temp.jpg)", last());
        assertTrue(photo.isFinishing());
    }

    @Test
    public void cropScreenCancelsOnBackAndWritesTheCropOnConfirm() throws Exception {
        TakePhotoActivity photo = takePhoto("selectPhoto");
        ShadowActivity.IntentForResult pick = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picked = jpeg(new File(dataPath, "picked.jpg"), 400, 300);
        // The picked file is handed over as a file URI.
        shadowOf(photo).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(photo).getNextStartedActivityForResult().intent;
        String cropPath = crop.getStringExtra("cropPath");

        // Two separate crop screens are built from the same intent, so the back case leaves no
        // state that the confirm case could see.
        CropImageActivity back = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        idle();
        click(back, "btn_back");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        assertFalse(new File(cropPath).exists());

        CropImageActivity confirm = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        idle();
        click(confirm, "btn_confirm");
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        assertTrue(confirm.isFinishing());
        BitmapFactory.Options written = size(cropPath);
        // A 400 by 300 pick is written as 256 by 256, so the output size comes from the crop
        // intent's settings, not from the picture.
        assertEquals(256, written.outWidth);
        assertEquals(256, written.outHeight);
    }

    @Test
    public void cutSmallImageWrites64x64() throws Exception {
        File src = jpeg(new File(dataPath, "portrait.jpg"), 200, 120);
        String dst = new File(dataPath, "small/portrait_64.jpg").getPath();
        // The argument is the source and destination joined by ';'. A 200 by 120 image becomes 64
        // by 64, so the aspect ratio is not kept. The missing small folder must be created by the
        // call.
        main.CutSmallImage(src.getPath() + ";" + dst);
        BitmapFactory.Options written = size(dst);
        assertEquals(64, written.outWidth);
        assertEquals(64, written.outHeight);
    }

    @Test
    public void recordVoiceReportsDurationAndFile() throws Exception {
        main.RecordVoice("Start");
        // The pattern requires a duration of at least 1, and a file named game_voice_record_ with
        // a digit from 1 to 5.
        Thread.sleep(20);
        main.RecordVoice("Stop");
        assertTrue(last(), last().matches("ValrovanPhoneToolsObj\\.OnRecordVoiceEnd\\(([1-9]\\d*),/record/game_voice_record_[1-5]\\.amr\\)"));
    }

    @Test
    public void playVoiceThenStopVoice() {
        // Robolectric's media player needs registered info for a data source, here 2000 ms long
        // with no preparation delay. Without it, preparing that source fails.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dataPath + "/record/v.amr"), new ShadowMediaPlayer.MediaInfo(2000, 0));
        main.PlayVoice("/record/v.amr");
        assertTrue(AudioRecoderUtils.Instance().mp.isPlaying());
        // a new clip while one plays, with the timer polling: a poll in mid-switch must not break it
        shadowOf(AudioRecoderUtils.Instance().mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Replays for one second, so the switch overlaps the polling timer many times.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; ) {
            main.PlayVoice("/record/v.amr");
            assertTrue(AudioRecoderUtils.Instance().mp.isPlaying());
        }
        main.StopVoice();
        assertFalse(AudioRecoderUtils.Instance().mp.isPlaying());
    }

    @Test
    public void makeToastShortForZeroElseLong() {
        main.MakeToast("short one", 0);
        idle();
        assertEquals("short one", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        // Any duration other than 0 is expected to give LENGTH_LONG. Here 1 is checked.
        main.MakeToast("long one", 1);
        idle();
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void packageInfo() throws Exception {
        JSONObject info = new JSONObject(main.GetPackageInfo());
        assertEquals("com.valrovan.nx.mycq.hgtest", info.getString("packageName"));
        assertEquals("hgtest", info.getString("apkName"));
        assertEquals("1.0", info.getString("versionName"));
        assertEquals(1, info.getInt("codeName"));
    }

    @Test
    public void shakeSendsOnShake() throws Exception {
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        // The first reading is a device at rest. A second reading, 100 ms later in real time, with
        // 100 on every axis must count as a shake. The event timestamps differ by only 1.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {0, 0, 9.8f}).setTimestamp(1).build());
        Thread.sleep(100);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {100, 100, 100}).setTimestamp(2).build());
        assertEquals(TOOLS + "OnShake()", last());
    }

    // The rules the jobs rest on.

    @Test
    public void roleInfoOrPayWithAMissingKeyIsLoggedAndNothingSent() {
        // Both JSON texts lack required keys. Each failure is logged under the tag mycs, and no
        // message reaches the engine.
        main.setRoleInfo("{\"roleId\":\"7\",\"serverId\":\"s_1\"}");
        main.pay("{\"orderId\":\"o1\",\"goodsName\":\"gems\",\"amount\":600}");
        idle();
        assertTrue(UnityPlayer.messages.isEmpty());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("mycs");
        assertTrue(logs.stream().anyMatch(l -> l.msg.startsWith("setRoleInfo Failed")));
        assertTrue(logs.stream().anyMatch(l -> l.msg.startsWith("pay Failed")));
    }

    @Test
    public void cutSmallImageWithoutSeparatorThrowsAndUnreadableSourceReportsError() {
        // Without ';' the split leaves one part, so reading the destination throws
        // ArrayIndexOutOfBoundsException to the caller.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> main.CutSmallImage(dataPath + "/a.jpg"));
        // Robolectric normally decodes any path into a bitmap. Turning that off makes the missing
        // file fail to decode, so the error path runs.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        main.CutSmallImage(dataPath + "/missing.jpg;" + dataPath + "/out.jpg");
        assertEquals(TOOLS + "OnShowErrorMsg(" + main.getString(main.getResources().getIdentifier("get_portrait_failed", "string", main.getPackageName())) + ")", last());
        assertFalse(new File(dataPath, "out.jpg").exists());
    }

    @Test
    public void recordVoiceStopWithoutStartReportsZero() {
        // Stop with no Start still sends OnRecordVoiceEnd, with a duration of 0 and a /record/
        // path.
        main.RecordVoice("Stop");
        assertTrue(last(), last().startsWith(TOOLS + "OnRecordVoiceEnd(0,/record/"));
    }

    @Test
    public void batteryAndWifiMessageForms() {
        // Before any battery broadcast, all three numbers are 0.
        main.getBatteryStatus();
        idle();
        assertEquals(TOOLS + "OnBatteryChange(0,0,0)", last());
        battery(100, 100, BatteryManager.BATTERY_STATUS_FULL);
        assertEquals(TOOLS + "OnBatteryChange(100,100,1)", last());

        // With no Wi-Fi faked, the reply is not connected, and the signal falls back to -100.
        main.getWifiStatus();
        idle();
        assertEquals(TOOLS + "OnWifiChange(0,-100)", last());
        // Connected Wi-Fi with a null BSSID still reports (0,-100), so a BSSID is needed for a
        // connected report.
        wifi(null, -40);
        main.getWifiStatus();
        idle();
        assertEquals(TOOLS + "OnWifiChange(0,-100)", last());
    }

    @Test
    public void cropOutputTakesTheRequestedSize() throws Exception {
        File image = jpeg(new File(dataPath, "wide.jpg"), 640, 480);
        String cropPath = dataPath + "/crop120.jpg";
        // outputX 120 and outputY 60 turn a 640 by 480 image into a 120 by 60 file.
        Intent intent = new Intent().putExtra("imagePath", image.getPath()).putExtra("cropPath", cropPath)
                .putExtra("outputX", 120).putExtra("outputY", 60);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        idle();
        click(crop, "btn_confirm");
        BitmapFactory.Options written = size(cropPath);
        assertEquals(120, written.outWidth);
        assertEquals(60, written.outHeight);
    }

    @Test
    public void cropScreenZoomStopsAt5() throws Exception {
        // No cropPath is given, because only the zoom limit is checked.
        Intent intent = new Intent().putExtra("imagePath", jpeg(new File(dataPath, "zoom.jpg"), 640, 480).getPath());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        idle();
        ImageMoveView view = crop.findViewById(crop.getResources().getIdentifier("image_move_view", "id", crop.getPackageName()));
        float[] before = new float[9];
        float[] after = new float[9];
        // The full 640-pixel bitmap is shown, not a scaled copy, so the matrix alone holds the
        // zoom.
        assertEquals(640, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        view.getImageMatrix().getValues(before);
        // This detector subclass fixes the factor at 10 and the focus at the view's centre. It
        // feeds onScale directly, without touch events.
        ScaleGestureDetector pinch = new ScaleGestureDetector(crop, view) {
            @Override
            public float getScaleFactor() {
                return 10;
            }

            @Override
            public float getFocusX() {
                return view.getWidth() / 2f;
            }

            @Override
            public float getFocusY() {
                return view.getHeight() / 2f;
            }
        };
        view.onScale(pinch);
        // Two unlimited pinches of 10 would give 100 times. The view must hold the total at 5
        // times the starting scale.
        view.onScale(pinch);
        view.getImageMatrix().getValues(after);
        assertEquals(5, after[Matrix.MSCALE_X] / before[Matrix.MSCALE_X], 0.01);
    }

    @Test
    public void selectPhotoFromDownloadsRawIdOrFromAProviderWithoutPath() throws Exception {
        ResolveInfo downloads = new ResolveInfo();
        downloads.providerInfo = new ProviderInfo();
        // Registering a provider for this authority lets the built URI be recognised as a document
        // URI.
        downloads.providerInfo.authority = "com.android.providers.downloads.documents";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), downloads);
        String raw = jpeg(new File(dataPath, "Download/raw.jpg"), 40, 30).getPath();
        // A downloads document id of the form "raw:" plus a path is taken as that path directly.
        assertEquals(raw, pick(DocumentsContract.buildDocumentUri(downloads.providerInfo.authority, "raw:" + raw)).getStringExtra("imagePath"));

        Uri cloud = Uri.parse("content://cloud.photos/item/7");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList("_id"));
        // The provider answers with an _id column only, so no imagePath can be found. The cursor
        // must still be closed.
        cursor.setResults(new Object[][] {{7}});
        shadowOf(main.getContentResolver()).setCursor(cloud, cursor);
        Intent crop = pick(cloud);
        assertNull(crop.getStringExtra("imagePath"));
        assertTrue(cursor.getCloseWasCalled());
        // nothing to crop: confirm answers as back does
        CropImageActivity empty = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        click(empty, "btn_confirm");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
    }

    @Test
    public void takePhotoCropResultArrivesAfterTheScreenIsRecreated() throws Exception {
        main.TakePhoto("selectPhoto");
        // A controller is kept here, unlike takePhoto(), so the screen can be recreated later.
        ActivityController<TakePhotoActivity> photo = Robolectric.buildActivity(TakePhotoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        File picked = jpeg(new File(dataPath, "picked.jpg"), 40, 30);
        shadowOf(photo.get()).receiveResult(shadowOf(photo.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(photo.get()).getNextStartedActivityForResult().intent;
        jpeg(new File(crop.getStringExtra("cropPath")), 256, 256);
        // Recreation throws away the screen's fields. The crop result must still give the message,
        // so the state it needs survives recreation.
        photo.recreate();
        shadowOf(photo.get()).receiveResult(crop, Activity.RESULT_OK, null);
        assertEquals(TOOLS + "OnTakePhoto(/image_temp.jpg)", last());
    }

    @Test
    public void takePhotoRefusedPermissionOrUnknownTypeFinishes() {
        TakePhotoActivity photo = takePhoto("takePhoto");
        // Denying one of the two permissions is enough. It sends OnShowErrorMsg and finishes the
        // screen.
        photo.onRequestPermissionsResult(115, new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(last().startsWith(TOOLS + "OnShowErrorMsg("));
        assertTrue(photo.isFinishing());
        // A type other than takePhoto or selectPhoto finishes the screen at once.
        assertTrue(takePhoto("scan").isFinishing());
    }
}

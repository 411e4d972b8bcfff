/*
 * Shows the full-screen login chooser and drives the Google, Facebook and native login flows from
 * it. The constructor stores the listener and activity in static fields, builds and shows the
 * dialog, then reads the game id and client secret and starts LoginService. Button clicks lead to
 * Google sign-in (finished later through handleActivityResult), to Facebook login (token reuse or
 * a fresh LoginManager flow, then loginToServer), or to a separate native login dialog that can
 * hand control back. On success each path saves the result, dismisses the dialog and calls
 * onLoginSuccessful; on failure it shows a message and restores the dialog when returnToLogin is
 * set.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.config.LoginService;
import com.zalbezo.gp.config.SdkConfig;
import com.zalbezo.gp.floats.FloatManager;
import com.zalbezo.gp.listener.OnAuthResultListener;
import com.zalbezo.gp.listener.OnFacebookLoginListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.model.UserInfo;
import com.zalbezo.gp.push.FcmPush;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.LoginRecord;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefsUtil;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * 登录对话框
 */
public class LoginDialog implements View.OnClickListener {
  /**
   * When true, the failure and cancel paths re-show the login dialog through restoreDialog, and
   * createDialog skips its initial show.
   */
  public boolean returnToLogin;
  public ImageView nativeButton, facebookButton, googleButton;
  private GoogleSignInClient googleSignInClient = null;
  private ProgressWheel progressWheel;
  boolean facebookLoggedIn;
  /**
   * The dialog, listener and activity are static, so every LoginDialog instance, including one
   * made with the no-arg constructor, works on whatever the last full constructor stored.
   */
  private static Dialog loginDialog;
  private String gameId, clientSecret;

  private static OnLoginListener loginListener;
  private static LoginDialog instance = null;
  private static Activity activity;
  private MaterialDialog messageDialog;

  public LoginDialog() {

  }

  /**
   * A null listener only logs and builds nothing, which leaves the static dialog as it was.
   * Otherwise createDialog runs before setReturnToLogin can be called, so returnToLogin is still
   * false there and the dialog is shown at once.
   */
  public LoginDialog(Activity activity, OnLoginListener listener, GoogleSignInClient googleSignInClient) {
    LoginDialog.loginListener = listener;
    LoginDialog.activity = activity;
    this.googleSignInClient = googleSignInClient;
    if (loginListener == null) {
      LogUtil.d("mOnLoginListener 监听失败");
    } else {
      PrefsUtil.save(FcmPush.context, "isLoginMainDialog", "1");
      createDialog();
      initGameInfo();
    }
  }

  public void setReturnToLogin(boolean returnToLogin) {
    this.returnToLogin = returnToLogin;
  }

  /**
   * 初始化游戏的唯一参数
   */
  public void initGameInfo() {
    // gameId and clientSecret come from SdkConfig and are read later by the Google, Facebook and
    // profile calls.
    gameId = SdkConfig.getInstance(activity).gameId;
    clientSecret = SdkConfig.getInstance(activity).clientSecret;
    LogUtil.d("GAME_ID:" + gameId);
    LoginService.getInstance().initLogin(activity, gameId);
  }
  /**
   * Builds a new full-screen dialog from layouts and ids looked up by name, keeps the progress
   * wheel and the three login buttons, and routes their clicks to onClick.
   */
  public void createDialog() {

    loginDialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog_Fullscreen"));
    loginDialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
    loginDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    loginDialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_login_main"));

    // The Back key does not dismiss it, so it closes through dismissDialog on one of the login
    // paths.
    loginDialog.setCancelable(false);

    progressWheel = (ProgressWheel) loginDialog.findViewById(MResource.getIdByName(activity, "id", "progress_wheel"));
    googleButton = (ImageView) loginDialog.findViewById(MResource.getIdByName(activity, "id", "login_google"));
    facebookButton = (ImageView) loginDialog.findViewById(MResource.getIdByName(activity, "id", "login_google_fb"));
    nativeButton = (ImageView) loginDialog.findViewById(MResource.getIdByName(activity, "id", "login_native"));


    googleButton.setOnClickListener(this);
    facebookButton.setOnClickListener(this);
    nativeButton.setOnClickListener(this);

    if (!returnToLogin) {
      showDialog();
    }
  }

  @Override
  public void onClick(View v) {
    // Ids are compared with values resolved by name on each click; the Facebook button uses the
    // login_google_fb id.
    if (v.getId() == MResource.getIdByName(activity, "id", "login_google_fb")) {
      LogUtil.d("facebook  login ---------------");
      startFacebookLogin();
    } else if (v.getId() == MResource.getIdByName(activity, "id", "login_google")) {
      startGoogleSignIn();
    } else if (v.getId() == MResource.getIdByName(activity, "id", "login_native")) {

      // Native login hides this dialog and opens EyouLoginDialog, whose fallback callback shows
      // this dialog again.
      dismissDialog();
      new EyouLoginDialog(activity, loginListener, googleSignInClient, new EyouLoginDialog.OnEyouLoginFallbackListener() {
        @Override
        public void onFallback() {
          showDialog();
        }
      });
      // The float is switched only while the activity is alive and the "isShowFloat" pref is "1".
      // It is hidden first, then shown with showWithoutInfo.
      if(!activity.isFinishing()&& FloatManager.getInstance(activity) != null
        && PrefsUtil.get(activity, "isShowFloat", "0").equals("1")){
        FloatManager.getInstance(activity).hide();
        FloatManager.getInstance(activity).showWithoutInfo();
      }
    }
  }

  /**
   * 开始登录google
   */
  public void startGoogleSignIn() {
    // Results reach handleSignInResult only when the host forwards its onActivityResult to
    // handleActivityResult with this same request code.
    Intent signInIntent = googleSignInClient.getSignInIntent();
    activity.startActivityForResult(signInIntent, 9001);
  }

  /**
   * google处理回调结果
   */
  public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    // Results with any other request code are ignored, so every activity result can be passed in
    // here.
    if (requestCode == 9001) {
      GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
      handleSignInResult(result);
    }
  }

  /**
   * google返回的结果
   */
  private void handleSignInResult(GoogleSignInResult result) {
    // A successful Google sign-in is exchanged through LoginService for the game's own auth
    // result. A failed one re-shows the chooser and shows the link_error toast.
    LogUtil.d("handleSignInResult:" + result.isSuccess());
    if (result.isSuccess()) {
      GoogleSignInAccount account = result.getSignInAccount();
      LoginService.getInstance().loginWithGoogle(activity, gameId, account, new OnAuthResultListener() {
        @Override
        public void onAuthSuccess(String authJson, String isBindRequired) {
          // The result is saved and the dialog dismissed before the listener hears of the success,
          // so code reacting to it already sees the saved login type.
          saveLoginResult(authJson, isBindRequired, "google");
          dismissDialog();
          PrefsUtil.save(FcmPush.context, "isGoogleLogin", "1");
          loginListener.onLoginSuccessful(authJson);

        }

        @Override
        public void onAuthFailed(String errorCode, String errorMsg) {
          // Error code 250 shows the server message in a MaterialDialog with a single OK button;
          // any other code only gets a short toast with the code. In both cases the listener is
          // told the login failed with 401.
          if (errorCode.equals("250")) {
            messageDialog = new MaterialDialog(activity).setMessage(errorMsg)
              .setPositiveButton(activity.getString(MResource.getIdByName(activity, "string", "float_setting_ok")), new View.OnClickListener() {//添加確定按钮
                @Override
                public void onClick(View v)//响应事件
                {
                  messageDialog.dismiss();//关闭Dialog
                }
              });
            messageDialog.show();
          } else {
            Toast.makeText(activity, "login error  " + errorCode, Toast.LENGTH_SHORT).show();
          }
          restoreDialog();
          loginListener.onLoginFailed("401");
        }
      });
    } else {
      showDialog();
      Toast.makeText(activity, MResource.getIdByName(activity, "string", "link_error"), Toast.LENGTH_SHORT).show();
    }
  }

  private void requestFacebookProfile() {
    // The Graph me request runs only while the isfbInfo pref is still true. The pref is set to
    // false before the request is sent, so later logins skip it even if this request fails.
    if ((boolean) PrefsUtil.get(activity, "isfbInfo", true)) {
      PrefsUtil.save(activity, "isfbInfo", false);
      GraphRequest request = GraphRequest.newMeRequest(
        AccessToken.getCurrentAccessToken(),
        new GraphRequest.GraphJSONObjectCallback() {
          @Override
          public void onCompleted(
            JSONObject user,
            GraphResponse response) {
            if (user != null) {
              LogUtil.d("user========" + user);
              submitFacebookProfile(user);
            }
          }
        });
      Bundle parameters = new Bundle();
      // Only the listed fields are requested; submitFacebookProfile copies whichever of them come
      // back.
      parameters.putString("fields", "id,name,first_name,last_name,link,email,gender,locale,timezone,verified,updated_time");
      request.setParameters(parameters);
      request.executeAsync();
    }

  }

  /**
   * check facebook login session
   */
  private void checkFacebookLogin() {
    // Called after the LoginManager flow succeeds. Without a current token it shows network_error
    // instead of fetching the profile.
    facebookLoggedIn = AccessToken.getCurrentAccessToken() != null;
    LogUtil.d("enableButtons" + facebookLoggedIn);
    if (facebookLoggedIn) {
      requestFacebookProfile();
    } else {
      Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
    }
  }

  private void submitNativeLogin(String email, String password, String facebookToken) {
    // Null or empty email and password are sent as empty strings, so LoginService always gets
    // non-null values for them.
    if (ZalbeZoUtil.isNullOrEmpty(email)) {
      email = "";
    }
    if (ZalbeZoUtil.isNullOrEmpty(password)) {
      password = "";
    }
    LoginService.getInstance().loginNative(activity, gameId, email, password, facebookToken);
  }

  /**
   * Maps the Graph user JSON onto UserInfo together with the game id and secret. The user id is
   * always set. Every other field is copied only when optString gives neither an empty string (a
   * missing key) nor the text null (a JSON null value); for example an email of "" or "null"
   * leaves email unset.
   */
  private void submitFacebookProfile(JSONObject user) {
    UserInfo userInfo = new UserInfo();
    userInfo.setGameId(gameId);
    userInfo.setClientSecret(clientSecret);
    userInfo.setUserId(String.valueOf(user.optString("id")));

    String email = String.valueOf(user.optString("email"));
    if (!("null").equals(email) && !TextUtils.isEmpty(email)) {
      userInfo.setEmail(email);
    }
    String first_name = String.valueOf(user.optString("first_name"));
    if (!("null").equals(first_name) && !TextUtils.isEmpty(first_name)) {
      userInfo.setFirstName(first_name);
    }
    String gender = String.valueOf(user.optString("gender"));
    if (!("null").equals(gender) && !TextUtils.isEmpty(gender)) {
      userInfo.setGender(gender);
    }
    String last_name = String.valueOf(user.optString("last_name"));
    if (!("null").equals(last_name) && !TextUtils.isEmpty(last_name)) {
      userInfo.setLastName(last_name);
    }
    String link = String.valueOf(user.optString("link"));
    if (!("null").equals(link) && !TextUtils.isEmpty(link)) {
      userInfo.setLink(link);
    }
    String locale = String.valueOf(user.optString("locale"));
    if (!("null").equals(locale) && !TextUtils.isEmpty(locale)) {
      userInfo.setLocale(locale);
    }
    String name = String.valueOf(user.optString("name"));
    if (!("null").equals(name) && !TextUtils.isEmpty(name)) {
      userInfo.setName(name);
    }
    String timezone = String.valueOf(user.optString("timezone"));
    if (!("null").equals(timezone) && !TextUtils.isEmpty(timezone)) {
      userInfo.setTimezone(timezone);
    }
    String verified = String.valueOf(user.optString("verified"));
    if (!("null").equals(verified) && !TextUtils.isEmpty(verified)) {
      userInfo.setVerified(verified);
    }
    String updated_time = String.valueOf(user.optString("updated_time"));
    if (!("null").equals(updated_time) && !TextUtils.isEmpty(updated_time)) {
      userInfo.setUpdatedTime(updated_time);
    }
    LogUtil.d("facebook用户资料： " + userInfo);
    LoginService.getInstance().submitUserInfo(activity, userInfo);
  }

  /**
   * 隐藏对话框
   */
  public void dismissDialog() {
    if (loginDialog != null) {
      loginDialog.dismiss();
    }
  }

  /**
   * 展现对话框
   */
  public void showDialog() {
    if (loginDialog != null) {
      loginDialog.show();
    }
  }


  /**
   * send facebook token to the game server
   */

  public void loginToServer() {
    // Sends the current Facebook session to the server through LoginService. On success it saves
    // the result, stops the spinner, dismisses the dialog and then notifies the listener. On
    // failure it shows the message, restores the dialog and logs out of Facebook, so the next
    // attempt starts a fresh LoginManager flow instead of reusing the token.
    LoginService.getInstance().loginWithFacebook(activity, gameId, clientSecret, new OnFacebookLoginListener() {
      @Override
      public void onFbSuccess(String data, String isBindRequired) {
        saveLoginResult(data, isBindRequired, "facebook");
        PrefsUtil.save(FcmPush.context, "isFacebookLogin", "1");
        hideProgress();
        dismissDialog();
        loginListener.onLoginSuccessful(data);
      }

      @Override
      public void onFbFailed(String errorCode, String errMsg) {
        if (errorCode.equals("250")) {
          messageDialog = new MaterialDialog(activity).setMessage(errMsg)
            .setPositiveButton(activity.getString(MResource.getIdByName(activity, "string", "float_setting_ok")), new View.OnClickListener() {//添加確定按钮
              @Override
              public void onClick(View v)//响应事件
              {
                messageDialog.dismiss();//关闭Dialog
              }
            });
          messageDialog.show();
        } else {
          Toast.makeText(activity, "facebook error  " + errorCode, Toast.LENGTH_SHORT).show();
        }
        hideProgress();
        restoreDialog();
        LoginManager.getInstance().logOut();
      }
    });
  }

  public void startFacebookLogin() {

    // A current, unexpired token skips the Facebook UI and goes straight to the server. Otherwise
    // the read-permission flow starts, and its result arrives through the callback registered on
    // EyouSDK.callbackManager.
    if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()) {
      showProgress();
      loginToServer();
    } else {
      LogUtil.d("logInWithReadPermissions");
      LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email", "public_profile"));
      LoginManager.getInstance().registerCallback(EyouSDK.callbackManager, new FacebookCallback() {
        @Override
        public void onSuccess(Object result) {
          onLoginResult((LoginResult) result);
        }

        public void onLoginResult(LoginResult loginResult) {
          // Starts the spinner, requests the profile (once, as governed by the isfbInfo pref) and
          // sends the token to the server; loginToServer hides the spinner when the server
          // answers.
          showProgress();
          checkFacebookLogin();
          loginToServer();
        }

        @Override
        public void onCancel() {
          // A cancel re-shows the chooser only when returnToLogin is set, and nothing is reported
          // to the login listener.
          restoreDialog();
        }

        @Override
        public void onError(FacebookException e) {
          restoreDialog();
          LogUtil.d("facebook login error" + e);
          LoginManager.getInstance().logOut();
          Toast.makeText(activity, "facebook error", Toast.LENGTH_SHORT).show();
        }
      });
    }
  }


  /**
   * Both progress helpers check for a missing wheel view, so the flows still run if the layout
   * does not contain it.
   */
  private void showProgress() {
    if (progressWheel != null) {
      progressWheel.setVisibility(View.VISIBLE);
      progressWheel.spin();
    }
  }

  private void hideProgress() {
    if (progressWheel != null) {
      progressWheel.stopSpinning();
      progressWheel.setVisibility(View.GONE);
    }
  }

  /**
   * Persists a successful login. The auth JSON is recorded with LoginRecord only when
   * isBindRequired is 0 or 1, and the login type (google or facebook) is always saved. The JSON is
   * then passed as the last argument of loginNative, with empty email and password.
   */
  public void saveLoginResult(String json, String isBindRequired, String loginType) {
    if ("0".equals(isBindRequired)) {
      LoginRecord.getInstance().save(activity, json, loginType);
    } else if ("1".equals(isBindRequired)) {
      LoginRecord.getInstance().save(activity, json, loginType);
    }
    PrefsUtil.save(activity, "loginType", loginType);
    submitNativeLogin("", "", json);
  }

  public void restoreDialog() {
    // The failure paths call this, so while returnToLogin is false the dialog is left as it was.
    if (returnToLogin && loginDialog != null) {
     loginDialog.show();//如果返回的页面不等于null  就恢复上一级dialog
    }
  }

}

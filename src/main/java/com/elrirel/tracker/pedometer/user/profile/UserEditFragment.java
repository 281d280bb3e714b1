/*
 * Screen for creating or editing the one user profile kept in the database: nickname, avatar,
 * gender, birthday, height and weight. On creation it fills the views from the stored person, or
 * from defaults when none exists, and shows metric or feet/inch and pound values according to the
 * person's unit flag. Tapping a field opens a bottom popup picker whose choice is written back
 * only as display text. The right title button converts those texts to metric, saves the person
 * and moves on to the goal screen. A chosen avatar file is uploaded on a background thread, and
 * the result reaches the UI through mHandler, which saves the new photo URL and broadcasts a
 * profile-update intent.
 */
package com.elrirel.tracker.pedometer.user.profile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrirel.android.Utils.CamerManager;
import com.elrirel.android.Utils.SDCardUtil;
import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.common.LoadingDialog;
import com.elrirel.tracker.pedometer.common.LogUtils;
import com.elrirel.tracker.pedometer.common.NetStatus;
import com.elrirel.tracker.pedometer.common.PedometerApplication;
import com.elrirel.tracker.pedometer.common.Utils;
import com.elrirel.tracker.pedometer.database.DatabaseHelper;
import com.elrirel.tracker.pedometer.database.Persons;
import com.elrirel.tracker.pedometer.user.BaseStackFragment;
import com.elrirel.tracker.pedometer.user.TitleBarView;
import com.elrirel.tracker.pedometer.user.UrlImageView;
import com.elrirel.tracker.pedometer.user.data.JSonDataLogin;
import com.elrirel.tracker.pedometer.wheel.DatePickerWindow;
import com.elrirel.tracker.pedometer.wheel.UserInfoPickerWindow;
import com.elrirel.tracker.pedometer.wheel.UserWeightPickerWindow;
import com.elrirel.tracker.pedometer.common.Constant;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.fentanex.util.AndroidUtil;
import org.fentanex.util.MessageUtil;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UserEditFragment extends BaseStackFragment implements View.OnClickListener {
    private static final String TAG = LogUtils.makeLogTag(UserEditFragment.class);

    /**
     * Request code that performCrop passes to startActivityForResult.
     */
    private static final int REQUEST_PIC_CROP = 123;

    /**
     * Side length in pixels of the square crop area set on CamerManager before the avatar menu
     * opens.
     */
    private static final int AVATAR_IMAGE_WIDTH = 240;

    /**
     * What-codes for mHandler; the upload thread posts them and handleMessage dispatches on them
     * on the thread that created the handler.
     */
    private static final int MSG_BACK = 0x00010010;
    private static final int MSG_NETWORK_ERROR = 0x00010011;
    private static final int MSG_UPLOAD_SUCCEED = 0x00010012;
    private static final int MSG_UPLOAD_ERROR = 0x00010013;

    private TitleBarView mTitleBarView;
    private UrlImageView mImageViewPersonProfile;
    private EditText mEditTextPersonName;
    private PersonInfoView mPersonInfoViewGender;
    private PersonInfoView mPersonInfoViewBirthday;
    private PersonInfoView mPersonInfoViewWeight;
    private PersonInfoView mPersonInfoViewHeight;
    private DatePickerWindow mDatePickerWindow;
    private UserInfoPickerWindow mUserInfoPickerWindow;
    private UserWeightPickerWindow mUserWeightPickerWindow;
    private View mPickerRootView;
    private View mDatePickerRootView;
    private View mWeightPickerRootView;
    private Persons mPerson = new Persons();
    /**
     * Starts at 0 with the no-arg constructor; initViewWithPersonInfo overwrites it from whether a
     * person is stored, and it is passed on to UserSetGoalFragment.
     */
    private int mCurrentType;

    /**
     * Format shared by the birthday text and the date picker, so a stored birth date must be in
     * yyyy-MM-dd form to parse.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private InputMethodManager mInputMethodManager;
    private Handler mHandler;

    private CamerManager mCamerManager;
    /**
     * Path of the last uploaded avatar file, set before the upload thread starts so the success
     * message can show the local copy.
     */
    private String mAvatarTempFile;

    /**
     * Each pair of ratios is reciprocal: for example, 0.39375 inch per cm times 2.5396826 cm per
     * inch gives 1.0, so converting there and back returns nearly the same value.
     */
    private static final float ratioCm2Foot = 0.0328125f;
    private static final float ratioInch2Cm = 2.5396826f;
    private static final float ratioCm2Inch = 0.39375f;
    private static final float ratioFoot2Cm = 30.47619f;

    /**
     * 60 kg times 2.2045455 gives 132.27 lb, and 132 lb times 0.45360824 gives about 59.88 kg.
     */
    private static final float ratioKg2Pound = 2.2045455f;
    private static final float ratioPound2Kg = 0.45360824f;

    private static final float ratioMetre2Foot = 3.28125f;
    private static final float ratioFoot2Metre = 0.30476192f;

    /**
     * Sent after a new avatar URL is saved so other components listening for this action can
     * reload the profile.
     */
    private void notifyPersonProfileChanged(Context context) {
        Intent it = new Intent(Constant.ACTION_PERSONPROFILE_UPDATE);
        context.sendBroadcast(it);
    }

    public UserEditFragment() {
    }

    /**
     * The type decides, in onCreateView, whether the title bar shows a back button.
     */
    public UserEditFragment(int currentType) {
        mCurrentType = currentType;
    }

    /**
     * Does nothing when the fragment is detached or no view has focus, so it can be called from
     * onStop and onDestroy at any time.
     */
    private void dismissSoftKeyboard() {
        if (mActivity == null)
            return;
        if (mActivity.getCurrentFocus() != null) {
            mInputMethodManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The cast binds before the modulo, so this is the first decimal digit of a positive weight:
     * 62.37 becomes 623.7, then 623, then 3.
     */
    private int getSubWeight(float weight) {
        float tenths = weight * 10;
        return (int) tenths % 10;
    }

    /**
     * isPersonInfoCorrect both validates and saves, so the goal screen opens only after the person
     * has been written with the current texts.
     */
    private void gotoSetGoalFragment() {
        dismissSoftKeyboard();
        if (isPersonInfoCorrect()) {
            mActivity.pushFragments(new UserSetGoalFragment(mPerson, mCurrentType), true);
        }
    }

    /**
     * Reads the single stored person; its presence switches the screen to edit mode, otherwise
     * mPerson stays the blank instance created with the field.
     */
    private void initViewWithPersonInfo() {
        DatabaseHelper db = DatabaseHelper.getInstance();
        Persons personFromDataBase = db.getPersonFromDataBase();
        if (personFromDataBase != null) {
            mPerson = personFromDataBase;
            mCurrentType = Constant.TYPE_EDIT_USER;
            String urlAvatar = personFromDataBase.getPhotoUrl();
            // The local path lets UrlImageView use a cached file for this URL before the default
            // drawable.
            String pathItem = PedometerApplication.getLocalAvatarFilePath(mActivity, urlAvatar);
            mImageViewPersonProfile.setRoundStyle(true);
            mImageViewPersonProfile.setImageUrl(urlAvatar, pathItem, R.drawable.bg_default_avatar, R.drawable.bg_default_avatar,
                    1);
            mEditTextPersonName.setText(personFromDataBase.getNickName());
            mPersonInfoViewBirthday.getTextViewDetail().setText(mPerson.getBirthDate());
            mPersonInfoViewGender.setGender(mPerson.getGender());

            // Set the weight and height according to the person's preference
            if (mPerson.getMileUnit()) {
                mPersonInfoViewWeight.setTextViewTitle(R.string.text_person_info_weight_pound);
                mPersonInfoViewHeight.setTextViewTitle(R.string.text_person_info_height_inch);
                int[] engHeight = new int[2];
                getEnglishStyleHeight(engHeight);
                mPersonInfoViewHeight.getTextViewDetail().setText(engHeight[0] + "'" + engHeight[1] + "\"");
                mPersonInfoViewWeight.getTextViewDetail().setText(
                        "" + (int) (mPerson.getWeight() * ratioKg2Pound));
            } else {
                mPersonInfoViewWeight.setTextViewTitle(R.string.text_person_info_weight);
                mPersonInfoViewHeight.setTextViewTitle(R.string.text_person_info_height);
                mPersonInfoViewHeight.getTextViewDetail().setText("" + (int) mPerson.getHeight());
                mPersonInfoViewWeight.getTextViewDetail().setText("" + (int) mPerson.getWeight());
            }
        } else {
            // New users get fixed starting texts that the height and weight pickers also default
            // to: index 110 from 60 cm and index 50 from 10 kg.
            mCurrentType = Constant.TYPE_NEW_USER;
            // Set default values
            mPersonInfoViewBirthday.getTextViewDetail().setText("1985-01-01");
            mPersonInfoViewHeight.getTextViewDetail().setText("170");
            mPersonInfoViewWeight.getTextViewDetail().setText("60");
        }
    }

    /**
     * Returns false with a toast only for an empty nickname; otherwise copies every field from the
     * view texts into mPerson and saves it while attached.
     */
    private boolean isPersonInfoCorrect() {
        if (Utils.isEmptyString(mEditTextPersonName.getText().toString())) {
            Toast.makeText(mActivity, R.string.error_empty_user_name, Toast.LENGTH_SHORT).show();
            return false;
        }

        mPerson.setNickName(mEditTextPersonName.getText().toString());
        // In mile mode the height text has the 5'7" form built by initViewWithPersonInfo: removing
        // the double quote and splitting on the apostrophe gives 5 and 7, and 5 × 30.47619 + 7 ×
        // 2.5396826 = 170.16, stored as 170 cm.
        if (mPerson.getMileUnit()) {
            String[] heightArray = mPersonInfoViewHeight.getTextViewDetail().getText().toString()
                    .replaceAll("\"", "").split("'");
            int height = (int) (Integer.parseInt(heightArray[0]) * ratioFoot2Cm + Integer.parseInt(heightArray[1])
                    * ratioInch2Cm);
            mPerson.setHeight((float) height);
            // Pound text is converted back to kg without rounding, so 132 is saved as about 59.88.
            mPerson.setWeight(Float.parseFloat(mPersonInfoViewWeight.getTextViewDetail().getText().toString()) * ratioPound2Kg);
        } else {
            // Metric texts are parsed as written, so they must keep the plain number format the
            // pickers and defaults produce.
            mPerson.setHeight(Float.parseFloat(mPersonInfoViewHeight.getTextViewDetail()
                    .getText().toString()));
            mPerson.setWeight(Float.parseFloat(mPersonInfoViewWeight.getTextViewDetail()
                    .getText().toString()));
        }
        mPerson.setGender(mPersonInfoViewGender.getGender());
        // The birthday is taken from the view text, which the date picker updates only for dates
        // not in the future.
        mPerson.setBirthDate(mPersonInfoViewBirthday.getTextViewDetail().getText().toString());

        if (mActivity != null) {
            mPerson.save();
        }
        return true;
    }

    /**
     * Starts the system crop activity for the given image.
     *
     * @param uri image to crop
     * @return false if no crop activity is available
     */
    private boolean performCrop(Uri uri) {
        try {
            // Asks the crop activity for a 1:1 square scaled to 128 by 128 and for the bitmap to
            // be returned in the result Intent instead of a file.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 128);
            intent.putExtra("outputY", 128);
            intent.putExtra("return-data", true);
            mActivity.startActivityForResult(intent, REQUEST_PIC_CROP);
            return true;
        } catch (ActivityNotFoundException anfe) {
            return false;
        }
    }

    private void setDatePickerWindow() {
        // A chosen date later than the current time is rejected with a toast and the shown
        // birthday is left unchanged.
        mDatePickerWindow.setOnDatePickerListener(new OnDatePickerListener() {

            @Override
            public void onDatePickerFinish(Date date, String datetime) {
                if (date.after(Calendar.getInstance().getTime())) {
                    Toast.makeText(mActivity.getApplicationContext(),
                            R.string.time_error, Toast.LENGTH_SHORT).show();
                } else {
                    mPersonInfoViewBirthday.getTextViewDetail().setText(datetime);
                }

            }
        });

        mDatePickerWindow.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
        // Clearing the field on dismiss makes each birthday tap build a fresh window with the
        // listener detached.
        mDatePickerWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mDatePickerWindow.dismiss();
                mDatePickerWindow.setOnDatePickerListener(null);
                mDatePickerWindow = null;
            }
        });
    }

    /**
     * The picker reports a number, or a ready-made string when value equals PICKER_TYPE_SUBITEM,
     * as the feet-and-inch picker produces; the identify argument is not read.
     */
    private void setUserInfoPickerWindow(int identify) {
        mUserInfoPickerWindow.setOnDataPickerListener(new OnUserInfoPickerListener() {
            @Override
            public void onDataPickFinish(int value, String data) {
                switch (value) {
                    case R.id.person_info_height:
                        mPersonInfoViewHeight.getTextViewDetail().setText(value + "");
                        break;
                    case UserInfoPickerWindow.PICKER_TYPE_SUBITEM:
                        mPersonInfoViewHeight.getTextViewDetail().setText(data);
                        break;
                    default:
                        mPersonInfoViewHeight.getTextViewDetail().setText(value + "");
                        break;
                }
            }
        });

        mUserInfoPickerWindow.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
        // As with the date picker, the window is dropped on dismiss so the next height tap
        // constructs a new one.
        mUserInfoPickerWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mUserInfoPickerWindow.dismiss();
                mUserInfoPickerWindow.setOnDataPickerListener(null);
                mUserInfoPickerWindow = null;
            }
        });
    }

    private void setUserWeightPickerWindow() {
        // The weight picker always reports its result as display text, which isPersonInfoCorrect
        // later parses in the active unit.
        mUserWeightPickerWindow.setOnDataPickerListener(new OnUserInfoPickerListener() {
            @Override
            public void onDataPickFinish(int value, String data) {
                mPersonInfoViewWeight.getTextViewDetail().setText(data);
            }
        });

        mUserWeightPickerWindow.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
        mUserWeightPickerWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mUserWeightPickerWindow.dismiss();
                mUserWeightPickerWindow.setOnDataPickerListener(null);
                mUserWeightPickerWindow = null;
            }
        });
    }

    /**
     * Sends the same multipart request and posts the same handler messages as httpPostModifyAvatar
     * below.
     */
    public String httpPostModifyAvatar_bak(String token, File file) {
        String result = null;
        String URL = Constant.urlAvatar();

        HttpPost httpPost = new HttpPost(URL);

        try {
            MultipartEntity mpEntity = new MultipartEntity();
            FileBody cbFile = new FileBody(file);
            mpEntity.addPart("avatar", cbFile);
            mpEntity.addPart("token", new StringBody(token));

            httpPost.setEntity(mpEntity);

            DefaultHttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(response.getEntity());
                JSONObject resultJson = new JSONObject(result);
                if (resultJson.getString("code").equals("200")) {
                    JSONObject data = resultJson.getJSONObject("data");
                    Gson gson = new GsonBuilder().create();
                    JSonDataLogin dataLogin = gson.fromJson(data.toString(), JSonDataLogin.class);
                    Message message = Message.obtain();
                    message.obj = dataLogin;
                    message.what = MSG_UPLOAD_SUCCEED;
                    mHandler.sendMessage(message);
                    LogUtils.LOGD(TAG, "httpPostRegister() --- register success " + resultJson);
                } else if (resultJson.getString("code").equals("500")) {
                    String text = resultJson.getString("msg");
                    Message msg = Message.obtain();
                    msg.obj = text;
                    msg.what = MSG_UPLOAD_ERROR;
                    mHandler.sendMessageDelayed(msg, 200);
                }
            } else {
                LogUtils.LOGD(TAG, "httpPostModifyProfile() --- failed ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Runs on the upload thread: posts the file as the avatar part with the token, then reports
     * through mHandler. Returns the response body for HTTP 200 and null otherwise; exceptions are
     * only printed, so a body can be returned even when JSON parsing failed.
     */
    public String httpPostModifyAvatar(String token, File file) {
        String result = null;

        String URL = Constant.urlAvatar();
        HttpPost httpPost = new HttpPost(URL);
        try {
            MultipartEntity mpEntity = new MultipartEntity();
            FileBody cbFile = new FileBody(file);
            mpEntity.addPart("avatar", cbFile);
            mpEntity.addPart("token", new StringBody(token));

            httpPost.setEntity(mpEntity);

            DefaultHttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(httpPost);
            // Only HTTP 200 is read; the JSON code field then chooses success (200) or a server
            // message (500), and any other code posts nothing.
            if (response.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(response.getEntity());
                JSONObject resultJson = new JSONObject(result);
                if (resultJson.getString("code").equals("200")) {
                    JSONObject data = resultJson.getJSONObject("data");
                    Gson gson = new GsonBuilder().create();
                    // The data object is mapped with Gson to JSonDataLogin, whose avatar URL the
                    // handler saves on the main thread.
                    JSonDataLogin dataLogin = gson.fromJson(data.toString(), JSonDataLogin.class);
                    Message message = Message.obtain();
                    message.obj = dataLogin;
                    message.what = MSG_UPLOAD_SUCCEED;
                    mHandler.sendMessage(message);
                    LogUtils.LOGD(TAG, "httpPostRegister() --- register success " + resultJson);
                } else if (resultJson.getString("code").equals("500")) {
                    String text = resultJson.getString("msg");
                    Message msg = Message.obtain();
                    msg.obj = text;
                    msg.what = MSG_UPLOAD_ERROR;
                    // The server's message text is shown as a toast after a 200 ms delay.
                    mHandler.sendMessageDelayed(msg, 200);
                }
            } else {
                LogUtils.LOGD(TAG, "httpPostModifyProfile() --- failed ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * callback routine
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Lets CamerManager react to a cancelled or failed result before the OK cases are routed
        // below.
        mCamerManager.checkImageFileUri(resultCode != Activity.RESULT_OK);
        if (resultCode == Activity.RESULT_OK) {
            // Each request code is one stage of CamerManager's camera, gallery or crop flow; its
            // listener eventually calls onSelected with the final file.
            switch (requestCode) {
                case CamerManager.OPEN_CAMERA_CODE:
                    mCamerManager.openCameraResult();
                    break;
                case CamerManager.OPEN_GALLERY_CODE:
                    mCamerManager.openGalleryResult(data);
                    break;
                case CamerManager.CROP_PHOTO_CODE:
                    mCamerManager.cropPhotoResult();
                    break;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fills height[0] with feet and height[1] with inches: 170 cm × 0.39375 = 66.94, rounded to 67
     * inches, gives 5 and 7.
     */
    public void getEnglishStyleHeight(int[] height) {
        int Inch = Math.round(mPerson.getHeight() * ratioCm2Inch);
        height[0] = Inch / 12;
        height[1] = Inch % 12;
    }

    public void showMenu() {
        // The avatar dialog is offered only when external storage is available; otherwise a short
        // toast is shown.
        if (SDCardUtil.checkSDCard()) {
            AndroidUtil.hideIME(mActivity, true);
            ChooseProtraitDialog.getInstance(mCamerManager).show(mActivity.getSupportFragmentManager(),
                    "dialog");
        } else {
            MessageUtil.showShortToast(mActivity, "sd卡不可用!");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageview_person_profile:
                // Sets a 240 by 240 crop area before the camera or gallery dialog opens.
                mCamerManager.setCrop(0, 0, AVATAR_IMAGE_WIDTH, AVATAR_IMAGE_WIDTH);
                showMenu();
                break;
            case R.id.person_info_birthday:
                // The picker starts at the person's birth date, at 1985-01-01 when it is empty, or
                // at today when the stored text does not parse.
                Date date = new Date();
                try {
                    if (mPerson == null) {
                        date = mSimpleDateFormat.parse("1985-01-01");
                        mDatePickerWindow = new DatePickerWindow(mActivity, date, mDatePickerRootView);
                        setDatePickerWindow();
                    } else {
                        if (mPerson.getBirthDate().equals("")) {
                            date = mSimpleDateFormat.parse("1985-01-01");
                        } else {
                            date = mSimpleDateFormat.parse(mPerson.getBirthDate());
                        }
                        mDatePickerWindow = new DatePickerWindow(mActivity, date, mDatePickerRootView);
                        setDatePickerWindow();
                    }
                } catch (ParseException e) {
                    date = new Date();
                    mDatePickerWindow = new DatePickerWindow(mActivity, date, mDatePickerRootView);
                    setDatePickerWindow();
                }

                break;
            case R.id.person_info_weight: {
                // The kg picker covers 10 to 300 with index 50, meaning 60 kg, as default; an
                // index is the weight minus the minimum.
                int min_weight_kg = 10;
                int max_weight_kg = 300;
                int current_weight_index = 50;
                int subWeight;
                if (mPerson == null) {
                    subWeight = 0;
                } else if (mPerson.getWeight() == 0) {
                    subWeight = 0;
                } else {
                    // The first decimal digit preselects the picker's fractional wheel.
                    subWeight = getSubWeight(mPerson.getWeight());
                }

                // In pound mode the bounds become (int)(10 × 2.2045455) = 22 and (int)(300 ×
                // 2.2045455) = 661, and 60 kg gives index 132 − 22 = 110.
                if (mPerson.getMileUnit()) {
                    int min_weight_pound = (int) (min_weight_kg * ratioKg2Pound);
                    int max_weight_pound = (int) (max_weight_kg * ratioKg2Pound);
                    subWeight = getSubWeight(mPerson.getWeight() * ratioKg2Pound);
                    if (mPerson != null && mPerson.getWeight() != 0) {
                        current_weight_index = -min_weight_pound
                                + (int) (mPerson.getWeight() * ratioKg2Pound);
                    }

                    // Both unit branches reuse the one picker view inflated in onCreateView and
                    // only change its title.
                    TextView title = (TextView) mPickerRootView
                            .findViewById(R.id.textview_picker_title);
                    title.setText(R.string.title_picker_weight_pound);
                    mUserWeightPickerWindow = new UserWeightPickerWindow(min_weight_pound, max_weight_pound,
                            current_weight_index, subWeight, mPickerRootView);
                } else {
                    if (mPerson != null && mPerson.getWeight() != 0) {
                        // For example 60 kg gives index 60 − 10 = 50.
                        current_weight_index = -min_weight_kg + (int) mPerson.getWeight();
                    }
                    TextView title = (TextView) mPickerRootView
                            .findViewById(R.id.textview_picker_title);
                    title.setText(R.string.title_picker_weight);
                    mUserWeightPickerWindow = new UserWeightPickerWindow(min_weight_kg, max_weight_kg,
                            current_weight_index, subWeight, mPickerRootView);
                }

                setUserWeightPickerWindow();
            }
            break;
            case R.id.person_info_height: {
                // The cm picker spans 60 to 250 with index 110, meaning 170 cm, as default.
                int min_height_cm = 60;
                int max_height_cm = 250;
                int current_height_index = 110;
                // In foot mode the bounds are (int)(60 × 0.0328125) = 1 and (int)(250 × 0.0328125)
                // = 8; 170 cm gives 5'7", so the foot index is 5 − 1 = 4 and the inch wheel starts
                // at 7.
                if (mPerson.getMileUnit()) {
                    int min_height_foot = (int) (min_height_cm * ratioCm2Foot);
                    int max_height_foot = (int) (max_height_cm * ratioCm2Foot);
                    int[] height = new int[2];
                    getEnglishStyleHeight(height);

                    if (mPerson != null && mPerson.getHeight() != 0) {
                        current_height_index = -min_height_foot + height[0];
                    }
                    // This branch builds the picker on the weight picker layout, while the cm
                    // branch uses the generic picker layout.
                    mUserInfoPickerWindow = new UserInfoPickerWindow(
                            R.string.title_picker_height_inch, UserInfoPickerWindow.PICKER_TYPE_SUBITEM, min_height_foot, max_height_foot,
                            new String[]{}, current_height_index, height[1],
                            mWeightPickerRootView);
                } else {
                    if (mPerson != null && mPerson.getHeight() != 0) {
                        current_height_index = -min_height_cm + (int) mPerson.getHeight();
                    }
                    mUserInfoPickerWindow = new UserInfoPickerWindow(
                            R.string.title_picker_height, UserInfoPickerWindow.PICKER_TYPE_NUMBER, min_height_cm, max_height_cm,
                            new String[]{}, current_height_index, 0, mPickerRootView);
                }
                setUserInfoPickerWindow(R.id.person_info_height);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The three picker layouts are inflated once here and reused by every popup built in
        // onClick.
        View rootView = inflater.inflate(R.layout.fragment_user_profile, null);
        mTitleBarView = (TitleBarView) rootView.findViewById(R.id.titlebarview_person_info);
        mPickerRootView = LayoutInflater.from(mActivity).inflate(R.layout.layout_of_picker_view,
                null);
        mDatePickerRootView = LayoutInflater.from(mActivity).inflate(
                R.layout.layout_of_date_picker, null);
        mWeightPickerRootView = LayoutInflater.from(mActivity).inflate(
                R.layout.layout_of_weight_picker_view, null);

        mImageViewPersonProfile = (UrlImageView) rootView.findViewById(R.id.imageview_person_profile);
        mImageViewPersonProfile.setOnClickListener(this);
        mEditTextPersonName = (EditText) rootView.findViewById(R.id.edittext_person_name);
        mPersonInfoViewGender = (PersonInfoView) rootView.findViewById(R.id.person_info_gender);
        mPersonInfoViewGender.setOnClickListener(this);
        mPersonInfoViewBirthday = (PersonInfoView) rootView.findViewById(R.id.person_info_birthday);
        mPersonInfoViewBirthday.setOnClickListener(this);
        mPersonInfoViewWeight = (PersonInfoView) rootView.findViewById(R.id.person_info_weight);
        mPersonInfoViewWeight.setOnClickListener(this);
        mPersonInfoViewHeight = (PersonInfoView) rootView.findViewById(R.id.person_info_height);
        mPersonInfoViewHeight.setOnClickListener(this);
        // The back button depends on the type given to the constructor, because
        // initViewWithPersonInfo, which may reset mCurrentType from the database, runs only at the
        // end of this method.
        if (mCurrentType == Constant.TYPE_EDIT_USER) {
            mTitleBarView.setOnLeftButtonClickListener(new TitleBarView.onLeftButtonClickListener() {

                @Override
                public void onLeftButtonClick(View view) {
                    dismissSoftKeyboard();
                    mActivity.popFragments();
                }
            });

        } else {
            mTitleBarView.setLeftButtonVisible(View.INVISIBLE);
        }
        // The right button validates, saves and opens the goal screen.
        mTitleBarView.setOnRightButtonClickListener(new TitleBarView.onRightButtonClickListener() {
            @Override
            public void onRightButtonClick(View view) {
                gotoSetGoalFragment();
            }
        });

        // CamerManager needs the host activity to start the camera, gallery and crop activities
        // whose results arrive in onActivityResult.
        mCamerManager = new CamerManager(getActivity());

        mCamerManager.setOnImageSelectedListener(new CamerManager.OnImageSelectedListener() {

            @Override
            public void onSelected(String url) {
                // A null URL means no image was chosen, so nothing is uploaded.
                if (url != null) {
                    File file = new File(url);
                    uploadFile(file);
                }
            }

        });

        mInputMethodManager = (InputMethodManager) mActivity.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // Created on the thread running onCreateView, so messages posted from the upload thread
        // are handled there; MSG_BACK is accepted but has no effect.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                if (message.what == MSG_BACK) {

                } else if (message.what == MSG_UPLOAD_SUCCEED) {
                    JSonDataLogin dataLogin = (JSonDataLogin) message.obj;
                    // Shows the new server URL backed by the file just uploaded, then saves the
                    // URL, broadcasts the change and closes the loading dialog.
                    mImageViewPersonProfile.setImageUrl(dataLogin.getAvatar(), mAvatarTempFile, R.drawable.bg_default_avatar, R.drawable.bg_default_avatar,
                            1);

                    mPerson.setPhotoUrl(dataLogin.getAvatar());

                    mPerson.save();
                    notifyPersonProfileChanged(mActivity);
                    mActivity.dismissTheDialog(LoadingDialog.getInstance());
                } else if (message.what == MSG_NETWORK_ERROR) {
                    Toast.makeText(mActivity, R.string.network_error, Toast.LENGTH_SHORT).show();
                } else if (message.what == MSG_UPLOAD_ERROR) {
                    String text = (String) message.obj;
                    Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Opens the keyboard on the name field one second after creation, once the view can take
        // input.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mInputMethodManager.showSoftInput(mEditTextPersonName, 0);
            }
        }, 1000);

        // Runs last so every view looked up above exists before it is filled.
        initViewWithPersonInfo();
        return rootView;
    }

    /**
     * Without a connection only a delayed network-error toast is posted; otherwise the network
     * work runs on a new thread because HTTP calls must not block the UI thread.
     */
    private void uploadFile(final File file) {
        if (NetStatus.isNetConnected(mActivity)) {
            mAvatarTempFile = file.getPath();
            new Thread(new Runnable() {

                @Override
                public void run() {
                    DatabaseHelper db = DatabaseHelper.getInstance();
                    // The token is read from the database on the worker thread, not from mPerson.
                    Persons person = db.getPersonFromDataBase();
                    // with no stored person there is no token, and the server refuses the upload
                    String token = person == null ? "" : person.getServerId();
                    httpPostModifyAvatar(token, file);
                }
            }).start();
        } else {
            mHandler.sendEmptyMessageDelayed(MSG_NETWORK_ERROR, 500);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the keyboard when the fragment goes away so it does not stay over the next screen.
        dismissSoftKeyboard();
    }

    @Override
    public void onStop() {
        super.onStop();
        dismissSoftKeyboard();
    }

}

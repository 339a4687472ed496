/*
 * Lets the signed-in user edit their own profile: nickname, gender, birthday and head photo.
 * onCreate builds the views, then a background thread reads the stored profile from the database
 * and hands it to the UI thread, where showViewData fills the fields. The gender picker, the date
 * picker and the photo pick, camera and crop flow change myUmsProfile, the birthday view's tag and
 * base64Code. Done copies these into the profile and passes it, with this activity as listener, to
 * ContactManager. actionSuccess stores the new photo, drops its cached image, broadcasts a change
 * and finishes with RESULT_OK, while actionFailure redraws the fields and leaves the screen open.
 */
package com.ralrovik.ums.contact.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.base.Person;
import com.ralrovik.ums.contact.logic.ContactManager;
import com.ralrovik.ums.contact.model.MyProfile;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.utils.Base64Util;
import com.ralrovik.ums.utils.FileUtil;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.TimeZoneUtil;
import com.ralrovik.ums.utils.Utils;
import com.ralrovik.ums.utils.db.MyProfileDbHelper;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.image.IImageCallBack;
import com.ralrovik.ums.utils.image.IImageInfo;
import com.ralrovik.ums.utils.image.ImageDecorator;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyUMSProfileEditActivity extends BaseActivity implements View.OnClickListener, ActionHandlerListener
{
    /**
     * Log tag used by the LogUtil calls in the date picker and photo result handling.
     */
    private static final String TAG = "MyUMSProfileEditActivity";

    private Button titleLeftBtn;
    private Button titleRightBtn;
    private TextView titleTxt;
    private RelativeLayout genderLay;
    private TextView genderTxt;
    private EditText nickNameEdt;
    private ImageView headImgView;

    /**
     * Dialog id for onCreateDialog; it shares the value 1 with CHOOSE_IMG without conflict because
     * dialog ids and activity request codes are separate spaces.
     */
    private static final int SET_HEAD_IMG = 1;

    /**
     * Request codes passed to startActivityForResult and dispatched in onActivityResult.
     */
    private static final int CHOOSE_IMG = 1;// 从本地选择图片
    private static final int TAKE_PICTURE = 2;// 拍照
    private static final int PHOTO_RESOULT = 3;// 修剪后显示图片

    private ProgressDialog progressDialog;
    /**
     * Filesystem path of the media store row created for camera output; TAKE_PICTURE reads it, and
     * it is kept in the saved instance state so it survives the activity being recreated while the
     * camera is in front.
     */
    private String fileName;
    /**
     * Null until the load finds a stored profile; the gender picker or Done create a fresh one for
     * the current user id when none exists.
     */
    private MyProfile myUmsProfile;
    /** Set on the UI thread once the stored profile has been read and applied. */
    private boolean profileLoaded;

    private View birthdaylay;
    private TextView birthdayTV;
    /**
     * Base64 form of the last cropped photo; non-empty only after a crop in this session, and then
     * both sent with Done and written to file on success.
     */
    private String base64Code;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, otherwise Android throws.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.myums_profile_edit_lay);

        // Created once and reused by showProgressDialog and dismissProgressDialog.
        progressDialog = new ProgressDialog(this);

        initViews();
        setListeners();
        // Started only after the views and listeners exist, because the posted UI update writes
        // into them.
        loadProfileThread.start();
    }

    private void initViews()
    {
        titleLeftBtn = (Button) findViewById(R.id.title_left_btn);
        titleLeftBtn.setBackgroundResource(R.drawable.button_white);
        titleLeftBtn.setVisibility(View.VISIBLE);
        titleLeftBtn.setText(R.string.cacel);

        titleRightBtn = (Button) findViewById(R.id.title_right_btn);
        titleRightBtn.setVisibility(View.VISIBLE);
        titleRightBtn.setText(R.string.done);

        titleTxt = (TextView) findViewById(R.id.title_txt);
        titleTxt.setVisibility(View.VISIBLE);
        titleTxt.setText(R.string.onebox_ums);

        genderLay = (RelativeLayout) findViewById(R.id.myums_gender_lay);
        genderTxt = (TextView) findViewById(R.id.myums_gender_txt);
        nickNameEdt = (EditText) findViewById(R.id.myums_nickname_edt);
        headImgView = (ImageView) findViewById(R.id.myums_head_imgview);
        birthdaylay = findViewById(R.id.myums_birhtday_lay);
        birthdayTV = (TextView) findViewById(R.id.myums_birthday_edt);
    }

    private void setListeners()
    {
        titleLeftBtn.setOnClickListener(this);
        titleRightBtn.setOnClickListener(this);
        genderLay.setOnClickListener(this);
        headImgView.setOnClickListener(this);
        birthdaylay.setOnClickListener(this);
    }

    /**
     * The database query runs off the UI thread; its result is applied inside runOnUiThread, so
     * myUmsProfile and profileLoaded are only changed on the UI thread.
     */
    Thread loadProfileThread = new Thread(new Runnable()
    {
        @Override
        public void run()
        {
            // 查询我的资料
            final MyProfile loaded = MyProfileDbHelper.getInstance(RalroVikDroid.getContext()).queryMyprofile();

            // 刷新界面数据
            runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    // A gender picked before the load finished is kept on the stored profile.
                    if (myUmsProfile != null && loaded != null && myUmsProfile.getSex() != null)
                    {
                        loaded.setSex(myUmsProfile.getSex());
                    }
                    // Keeps a profile made by the gender picker when the database has none: if
                    // loaded is null and the user already chose Female, myUmsProfile stays that
                    // new object; if both are null it stays null.
                    if (loaded != null || myUmsProfile == null)
                    {
                        myUmsProfile = loaded;
                    }
                    // From here on Done is accepted.
                    profileLoaded = true;
                    showViewData();
                }
            });
        }
    });

    /**
     * The head image is reloaded each time; the fields are filled only when a profile exists. An
     * empty display name leaves the nickname box as it is, and a null sex leaves the gender text
     * unchanged. actionFailure calls this again, so it then shows the values Done already copied
     * into the profile.
     */
    private void showViewData()
    {
        showHeadImage();
        if (myUmsProfile != null)
        {
            if (!StringUtil.isNullOrEmpty(myUmsProfile.getDisplayName()))
            {
                String srcname = myUmsProfile.getDisplayName();
                nickNameEdt.setText(srcname);
            }

            Person.Sex sex = myUmsProfile.getSex();

            if (sex != null)
            {
                if (sex == Person.Sex.Male)
                {
                    genderTxt.setText(R.string.man);
                }
                else if (sex == Person.Sex.Female)
                {
                    genderTxt.setText(R.string.woman);
                }
                else
                {
                    genderTxt.setText("");
                }
            }

            Date birthday = myUmsProfile.getBirthDay();
            if (birthday != null)
            {
                // Formatting is done while holding the lock of the format object returned by
                // Utils, the same lock the date picker listener takes.
                synchronized (Utils.getBirthdayFormatByLanguage()) {
                    birthdayTV.setText(Utils.getBirthdayFormatByLanguage().format(birthday));
                }
                // The Date itself lives in the tag; Done and the date picker read the tag, never
                // the displayed text.
                birthdayTV.setTag(birthday);
            }
            else
            {
                // With no stored birthday nothing is shown or tagged: Done sends a birthday only
                // once the picker has set one.
                birthdayTV.setText("");
                birthdayTV.setTag(null);
            }
        }
    }

    /**
     * The image key is built from the current user id and "ums", the same pair actionSuccess uses
     * to evict the cached copy after a photo change.
     */
    private void showHeadImage()
    {
        HeadImageInfo imageInfo = new HeadImageInfo(AASManager.getInstence().getUserInfo().getUserid(), "ums");
        // Converts 120 dp to pixels, so on a display of density 2 the square asks for about 240
        // px.
        int photoSize = ImageUtil.dip2px(RalroVikDroid.getContext(), 120.0F);
        imageInfo.setDecorator(new ImageDecorator(photoSize, photoSize, 8));
        // Caching is turned off for this load so the header always reflects the latest stored
        // photo.
        imageInfo.setNeedCache(false);
        imageInfo.setCallback(new MyprofileImageCallback());

        ImageLoader.getInstance().displayImage(headImgView, imageInfo);
    }

    /**
     * Only a non-null bitmap replaces the view's image; showDefaultImage does nothing, so the view
     * keeps whatever it showed before.
     */
    class MyprofileImageCallback implements IImageCallBack
    {
        @Override
        public void showImage(Object widget, Bitmap bitmap)
        {
            if (bitmap != null)
            {
                ImageView imageView = (ImageView) widget;
                imageView.setImageBitmap(bitmap);
            }
        }

        @Override
        public void showDefaultImage(Object widget, IImageInfo imageInfo)
        {

        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.title_left_btn:
            MyUMSProfileEditActivity.this.finish();
            break;

        case R.id.title_right_btn:
            // Done is ignored until the stored profile has been applied, so a half-loaded screen
            // cannot overwrite the stored profile with a new one holding only the visible fields.
            if (!profileLoaded)
            {
                break;
            }
            // No stored profile and no gender chosen yet: start a new profile for the current
            // user.
            if (myUmsProfile == null)
            {
                myUmsProfile = new MyProfile();
                myUmsProfile.setUserId(AASManager.getInstence().getUserInfo().getUserid());
            }

            if (myUmsProfile != null)
            {
                // The nickname is always taken from the edit box, and an empty box sends an empty
                // name.
                myUmsProfile.setDisplayName(nickNameEdt.getText().toString() == null ? "" : nickNameEdt.getText().toString());
                // The birthday is sent only when the tag holds one, from the load or the picker;
                // otherwise the profile's birthday is left as it was.
                if (birthdayTV.getTag() != null)
                {
                    myUmsProfile.setBirthDay((Date) birthdayTV.getTag());
                }
                
                // The photo is attached only when a crop happened in this session.
                if(!StringUtil.isNullOrEmpty(base64Code))
                {
                    myUmsProfile.setPhotoBase(base64Code);
                }
                // The result arrives through actionSuccess or actionFailure with UpdateMyProfile,
                // where the progress dialog is dismissed.
                ContactManager.getInstence().updateMyProfile(myUmsProfile, MyUMSProfileEditActivity.this);
                showProgressDialog();
            }
            break;

        case R.id.myums_gender_lay:
            // Preselection for the choice list: -1 selects nothing, the man string selects 0, and
            // any other non-empty text selects 1, so a label showing the woman string opens with
            // item 1 checked.
            int checkedItem = -1;
            if (!StringUtil.isNullOrEmpty(genderTxt.getText().toString()))
            {
                if (genderTxt.getText().toString().equals(getResources().getString(R.string.man)))
                {
                    checkedItem = 0;
                }
                else
                {
                    checkedItem = 1;
                }
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.gender);
            alert.setSingleChoiceItems(R.array.sex, checkedItem, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // The label is taken from the same array as the items, so it matches the
                    // checked item the next time the dialog opens.
                    genderTxt.setText(getResources().getStringArray(R.array.sex)[which]);
                    if (myUmsProfile == null)
                    {
                        myUmsProfile = new MyProfile();
                        myUmsProfile.setUserId(AASManager.getInstence().getUserInfo().getUserid());
                    }

                    if (myUmsProfile != null)
                    {
                        // Index 0 maps to Male and 1 to Female; any other index would change the
                        // label but not the profile.
                        if (which == 0)
                        {
                            myUmsProfile.setSex(Person.Sex.Male);
                        }
                        else if (1 == which)
                        {
                            myUmsProfile.setSex(Person.Sex.Female);
                        }
                    }
                    dialog.cancel();
                }
            });
            alert.create().show();
            break;

        case R.id.myums_head_imgview:
            // onCreateDialog builds this dialog; the activity then keeps it for later calls with
            // the same id.
            showDialog(SET_HEAD_IMG);
            break;

        case R.id.myums_birhtday_lay:
            // With no tagged date, cal keeps whatever it last held, initially the current time.
            Date date = (Date) birthdayTV.getTag();
            if (date != null)
            {
                cal.setTime(date);
            }

            try
            {
                new DatePickerDialog(this, listener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
                        .show();
            }
            catch (Exception e)
            {
                // If building the picker throws, cal is rebuilt in the GMT0 time zone and the
                // picker is opened again; cal keeps that zone for later picks.
                cal = Calendar.getInstance(TimeZoneUtil.gmt0TimeZone);
                new DatePickerDialog(this, listener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
                        .show();
                LogUtil.e(TAG, e.getMessage());
            }
            break;
        }
    }

    /**
     * Shared by onClick and the date listener; it holds the date the picker opens at and collects
     * the picked day.
     */
    private Calendar cal = Calendar.getInstance();
    private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            // Only year, month and day are replaced, so the time of day from cal's previous value
            // remains in the comparison below.
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            long current = System.currentTimeMillis();
            long select = cal.getTimeInMillis();
            // A date later than now is refused with a toast, and the tag and text stay unchanged;
            // picking tomorrow, for example, gives select greater than current.
            if (select > current)
            {
                Toast.makeText(MyUMSProfileEditActivity.this, R.string.birthday_valid, Toast.LENGTH_SHORT).show();
            }
            else
            {
                Date date = cal.getTime();
                birthdayTV.setTag(date);
                synchronized (Utils.getBirthdayFormatByLanguage()) {
                    birthdayTV.setText(Utils.getBirthdayFormatByLanguage().format(date));
                }
            }
        }
    };

    @Override
    protected Dialog onCreateDialog(int id)
    {
        AlertDialog alertDialog = null;
        switch (id)
        {
        case SET_HEAD_IMG:
            alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.choose_image)
                    .setItems(new String[] { getResources().getString(R.string.from_local_pic), getResources().getString(R.string.from_camera) },
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Both choices need mounted external storage; without it the
                                    // dialog closes with a toast.
                                    Boolean isSdcardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);// 判断sdcard是否存在
                                    switch (which)
                                    {
                                    case 0:// 从本地获取
                                        if (isSdcardExist)
                                        {
                                            Intent intent = new Intent(Intent.ACTION_PICK, null);
                                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                            startActivityForResult(intent, CHOOSE_IMG);
                                        }
                                        else
                                        {
                                            dialog.cancel();
                                            Toast.makeText(MyUMSProfileEditActivity.this, R.string.sns_no_sd_card, Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    case 1:// 照相获取
                                        if (isSdcardExist)
                                        {
                                            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                            // The title is the current time as fourteen digits
                                            // plus ".jpg".
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                                            String fileNameTail = sdf.format(new java.util.Date());
                                            String tmpfileName = fileNameTail + ".jpg";

                                            // 在媒体库中新建图片记录，相机输出写入其中
                                            ContentValues values = new ContentValues();
                                            values.put(MediaStore.Images.Media.TITLE, tmpfileName);
                                            // The insert creates the media store row the camera
                                            // writes into through EXTRA_OUTPUT; if it returns null
                                            // nothing is launched.
                                            Uri photoURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                            if (photoURI != null)
                                            {
                                                Cursor cursor = null;
                                                try
                                                {
                                                    // The row's DATA column gives the file path for
                                                    // TAKE_PICTURE; if the query fails the error is
                                                    // printed and fileName keeps its old value.
                                                    cursor = getContentResolver().query(photoURI, null, null, null, null);
                                                    if (cursor.moveToFirst())
                                                    {
                                                        fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                                                    }
                                                }
                                                catch (Exception e)
                                                {
                                                    e.printStackTrace();
                                                }
                                                finally
                                                {
                                                    if (cursor != null)
                                                    {
                                                        cursor.close();
                                                    }
                                                }

                                                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                                startActivityForResult(openCameraIntent, TAKE_PICTURE);

                                            }

                                        }
                                        else
                                        {
                                            dialog.cancel();
                                            Toast.makeText(MyUMSProfileEditActivity.this, getResources().getString(R.string.sns_no_sd_card),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    default:
                                        break;
                                    }
                                }
                            }).create();
            break;
        default:
            break;
        }
        return alertDialog;
    }

    /**
     * The result code is not checked; a cancelled pick or crop is handled by the null checks and a
     * cancelled capture by the exists check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
        case CHOOSE_IMG:

            if (data != null)
            {
                Uri choosenFileUri = data.getData();
                String choosenFilePath = null;

                if (choosenFileUri.toString().startsWith("content"))
                {
                    choosenFilePath = getPath(choosenFileUri);
                }
                else
                {
                    // strip file:// protocol string
                    choosenFilePath = choosenFileUri.toString().substring(choosenFileUri.toString().indexOf(":") + 3);
                }

                try
                {
                    // A null path from getPath makes this constructor throw, which the catch below
                    // logs.
                    File pictureFile = new File(choosenFilePath);
                    // Only the file name's type is checked; the crop is started on the original
                    // URI and returns as PHOTO_RESOULT.
                    if (FileUtil.isPictureType(pictureFile.getName()))
                    {
                        ImageUtil.startPhotoZoom(choosenFileUri, PHOTO_RESOULT, MyUMSProfileEditActivity.this);
                    }
                    else
                    {
                        Toast.makeText(MyUMSProfileEditActivity.this, R.string.not_picture_type, Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e)
                {
                    LogUtil.e(TAG, e.getMessage(), e);
                }
            }
            break;
        case TAKE_PICTURE:
            try
            {
                // A null fileName throws here and is logged; a missing file, as after a cancelled
                // capture, starts no crop.
                File takenPhoto = new File(fileName);
                if (takenPhoto.exists())
                {
                    ImageUtil.startPhotoZoom(Uri.fromFile(takenPhoto), PHOTO_RESOULT, MyUMSProfileEditActivity.this);
                }
            }
            catch (Exception e)
            {
                LogUtil.e(TAG, e.getMessage(), e);
            }
            break;

        case PHOTO_RESOULT:
            if (data != null)
            {
                Bundle extras = data.getExtras(); // 返回便携式数据包
                if (extras != null)
                {
                    // The cropped image comes back as a bitmap in the "data" extra.
                    Bitmap head = extras.getParcelable("data"); // 获取解码后的位图
                    if (head != null)
                    {
                        // Display and Base64 encoding must both happen before recycle, since a
                        // recycled bitmap can no longer be read.
                        ImageUtil.decorateImageView(head,120, 120, 5, headImgView);
                        base64Code = Base64Util.bitmapToBase64Str(head);
                        // release the bitmap
                        if (!head.isRecycled())
                        {
                            head.recycle();
                        }                      
                    }
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void startGA()
    {
        GAHelper.getInstance().activityStart(MyUMSProfileEditActivity.this);
    }

    @Override
    protected void stopGA()
    {
        GAHelper.getInstance().activityStop(MyUMSProfileEditActivity.this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Keeps the camera output path across recreation; onRestoreInstanceState reads it back.
        outState.putString("fileName", fileName);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        fileName = savedInstanceState.getString("fileName");
    }

    /**
     * Reads the DATA column of the first row. A missing cursor, column or row gives null.
     */
    protected String getPath(Uri uri)
    {
        String[] projection = { MediaStore.Images.Media.DATA };
        // managedQuery leaves the cursor to the activity, which is why it is not closed here.
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor == null)
        {
            return null;
        }
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index < 0 || !cursor.moveToFirst())
        {
            return null;
        }
        return cursor.getString(column_index);
    }

    private void showProgressDialog()
    {
        progressDialog.setTitle(R.string.operate_wait);
        progressDialog.setMessage(getResources().getString(R.string.operate_wait_msg));
        // Back hides the dialog but does not stop the update; a later success still finishes the
        // activity.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    private void dismissProgressDialog()
    {
        // Guards against dismissing a dialog that is not shown, as when the user already cancelled
        // it.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Drops the profile reference when the activity is destroyed.
        myUmsProfile = null;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        stopTiming("UMSAccountInfo");
    }

    @Override
    public void actionSuccess(ActionTypes action, String msg)
    {
        switch (action)
        {
        // When the photo changed, it is written under the user id and "ums" and the cached image
        // under the same key is removed, so the next load fetches the new one.
        case UpdateMyProfile:
            if (!StringUtil.isNullOrEmpty(base64Code))
            {
                String userid = AASManager.getInstence().getUserInfo().getUserid();
                HttpUtil.savePhotoDataToFile(base64Code, userid, "ums");
                HeadImageInfo info = new HeadImageInfo(userid, "ums");
                ImageLoader.getInstance().removeImage(info.getKey());
            }
            
            // Lets other screens know the profile changed; the caller also gets RESULT_OK with
            // edit_res set to true.
            Intent newIntent = new Intent("com.ralrovik.action.ums_profilechange");
            sendBroadcast(newIntent);

            Intent data = new Intent();
            data.putExtra("edit_res", true);
            setResult(RESULT_OK, data);
            dismissProgressDialog();
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void actionFailure(ActionTypes action, ErrorTypes errorType, String errorMsg)
    {
        switch (action)
        {
        // The activity stays open for another try; base64Code is kept, so the next Done resends
        // the same photo.
        case UpdateMyProfile:
            showViewData();
            Toast.makeText(this, R.string.please_try_later_or_check_the_network, Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            break;
        default:
            break;
        }
    }

}

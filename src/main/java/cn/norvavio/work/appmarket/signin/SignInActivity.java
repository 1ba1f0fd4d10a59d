/*
 * Screen where the logged-in user clocks in or out for a duty type. onCreate checks the session,
 * wires the views, starts Baidu location updates in initMap, then registers dutyCallback with
 * SignInRemindManager and asks it for the server time. Each reply arrives on that callback and is
 * posted to the UI thread. Loaded duty types pick the selected duty and fetch its last check-in.
 * That record goes into dutyMap, and getSignState reads it to show sign-in or sign-out labels. The
 * complete button checks getSignState and isWithinRange against the latest fix before calling
 * signIn. A successful sign reschedules local reminders, opens SignInSuccessActivity and closes
 * this screen.
 */
package cn.norvavio.work.appmarket.signin;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.appmarket.reminder.ReminderManager;
import cn.norvavio.work.appmarket.reminder.widget.ReminderDialog;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.SwipeBackBaseActivity;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.datastorage.SessionStorage;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SignInActivity extends SwipeBackBaseActivity implements View.OnClickListener{
    /**
     * Created in initMap and stopped and unregistered in onDestroy; stays null when onCreate
     * returns early on a bad session.
     */
    public LocationClient locationClient = null;
    /**
     * Writes longitude, latitude and the location text on each accepted fix.
     */
    public BDLocationListener locationListener = new LocationListener();
    private MapView mapView;
    private View loadingView;
    private TextView locationView;
    private TextView timeView;
    private TextView userView;
    private TextView dutyView;
    private EditText markEdit;
    private TextView completeButton;
    private View progressView;
    private TextView timeTitleView;
    private TextView userTitleView;
    private TextView remindTitleView;

    /**
     * Last check-in record per duty id, filled by onSignInInfo; a later record for the same id
     * replaces the earlier one. getSignState and the sign-out branch of isWithinRange read it.
     */
    private HashMap<Integer, CheckinRequest> dutyMap = new HashMap<>();
    private TextView remindView;
    ReminderDialog dutyPicker;
    ReminderDialog remindPicker;
    /**
     * Labels from a resource array; index 0 makes onSignInTime clear the sign reminders instead of
     * scheduling them.
     */
    private String[] remindOptions;
    /**
     * Kept inside 0..remindOptions.length-1: stored values are clamped before use, and picker
     * indices come from the same array.
     */
    private int remindIndex;
    /**
     * Null until onTypesLoaded runs, and also null when no duty types came back.
     */
    private SignInDuty selectedDuty;
    /**
     * Last accepted GPS or network fix; both stay 0 until the first one arrives.
     */
    private double longitude;
    private double latitude;
    /**
     * Set in onTypesLoaded; null before that, so the duty picker ignores clicks until then.
     */
    private List<SignInDuty> dutyList;
    private Session session;

    /**
     * Every method posts its work with runOnUiThread, so views and the fields below are only
     * touched on the main thread.
     */
    private SignInRemindManager.RemindCallback dutyCallback = new SignInRemindManager.RemindCallback() {

        @Override
        public void onFailed(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToastRes(SignInActivity.this, R.string.public_server_error);
                }
            });
        }

        @Override
        public void onServerTime(final long time){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Uses the device's default time zone; for example, a server time of
                    // 1700000000000 ms prints as 2023.11.15 06:13 in a UTC+8 zone.
                    timeView.setText(new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date(time)));
                    // Serves as "now" in getSignState's 24-hour test; it stays 0 until this reply
                    // arrives.
                    signInTime = time;
                }
            });
        }

        @Override
        public void onSignInInfo(final int dutyId, final CheckinRequest request){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dutyMap.put(dutyId, request);
                    // Relabels the screen for the selected duty each time a record comes in.
                    if(getSignState() == 1){
                        showSignInLabels();
                    }else{
                        showSignOutLabels();
                    }
                }
            });
        }

        @Override
        public void onTypesLoaded(final List<SignInDuty> dutyTypes){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dutyList = dutyTypes;

                    // Restores the last used duty and its stored reminder index; a stored index
                    // such as -1, or one at or past the option count, falls back to 0.
                    int lastDutyId = SignInRemindManager.getInstance().getLastDutyId(session.userid);
                    int reminderIndex = SignInRemindManager.getInstance().getDutyRemind(session.userid, lastDutyId);
                    if(reminderIndex < 0 || reminderIndex >= remindOptions.length){
                        reminderIndex = 0;
                    }
                    remindIndex = reminderIndex;

                    remindView.setText(remindOptions[reminderIndex]);
                    // Starts from the first duty and switches to the last used one only if it is
                    // still in the list.
                    selectedDuty = dutyTypes.size() > 0 ? dutyTypes.get(0) : null;
                    for(SignInDuty signInDuty : dutyTypes){
                        if(lastDutyId == signInDuty.dutyId){
                            selectedDuty = signInDuty;
                            break;
                        }
                    }
                    if(selectedDuty != null){
                        SignInDuty.DutyExtend extend = selectedDuty.parseExtend();
                        // Shows the clock range only when both times exist; for example, a duty
                        // named Day with clockIn 09:00 and clockOut 18:00 reads
                        // "Day(09:00~18:00)".
                        if(extend == null || TextUtils.isEmpty(extend.clockInRange) || TextUtils.isEmpty(extend.clockOutRange)){
                            dutyView.setText(selectedDuty.dutyName);
                        }else{
                            dutyView.setText(selectedDuty.dutyName.concat("(" + extend.clockInRange + "~" + extend.clockOutRange + ")"));
                        }
                        // Asks for this duty's last check-in; the answer comes back through
                        // onSignInInfo.
                        SignInRemindManager.getInstance().fetchSignInInfo(session.token, selectedDuty.dutyId);
                    }else{
                        // With no duty types there is nothing to sign against, so the screen
                        // closes. The toast uses the application context because this activity is
                        // finishing.
                        progressView.setVisibility(View.GONE);
                        ToastUtil.showToastRes(BaseApplication.getInstance(), R.string.market_signin_not_get_duty);
                        finish();
                    }
                }
            });
        }

        @Override
        public void onInfoUpdated(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressView.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onSignInFailed(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressView.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onSignInTime(final long time, final boolean signIn){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressView.setVisibility(View.GONE);
                    if(selectedDuty != null){
                        SignInDuty.DutyExtend extend = selectedDuty.parseExtend();
                        if(extend != null && !TextUtils.isEmpty(extend.clockInRange) && !TextUtils.isEmpty(extend.clockOutRange)){
                            // After a successful sign, with a duty that has both times, a non-zero
                            // reminder option schedules clock-in and clock-out reminders advanced
                            // by that option; option 0 clears them.
                            if(remindIndex != 0){
                                ReminderManager.getInstance().getDataStore().updateSignTimes(parseTime(extend.clockInRange, remindIndex), parseTime(extend.clockOutRange, remindIndex));
                            }else{
                                ReminderManager.getInstance().getDataStore().resetSignReminders();
                            }
                        }
                    }
                    // The success screen gets a prompt chosen by the signIn flag, the server time
                    // and the location text as currently displayed.
                    SignInSuccessActivity.start(SignInActivity.this, (signIn ? getString(R.string.market_signin_in_success) : getString(R.string.market_signin_out_success)), time, locationView.getText().toString());
                    finish();
                }
            });
        }
    };

    /**
     * Turns an "HH:mm" string into today's local timestamp at that minute with seconds and
     * milliseconds zeroed. For example, "09:30" gives today at 09:30:00.000, and RemindTimeUtils
     * then shifts it by the reminder option. The string must contain ':' with numeric parts on
     * both sides, or split/valueOf throws.
     */
    private long parseTime(String time, int remindIndex){
        String[] split = time.split(":");
        int hour = Integer.valueOf(split[0]);
        int minute = Integer.valueOf(split[1]);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return RemindTimeUtils.applyRemindAdvance(calendar.getTimeInMillis(), remindIndex);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market_signin_activity);

        SDKInitializer.initialize(this);// init baidu sdk.

        // The request does not block; onCreate goes on, and initMap starts the location client
        // whatever the user answers.
        requestLocationPermission();//apply permission for location.

        session = SessionStorage.getSession();
        // Without a full session the screen closes before any view, picker or location client is
        // set up. That is why onDestroy null-checks locationClient and mapView.
        if(session == null || session.userInfo == null || TextUtils.isEmpty(session.userid) || TextUtils.isEmpty(session.token)){
            finish();
            return;
        }

        dutyPicker = new ReminderDialog(this);
        dutyPicker.setDialogTitle(R.string.market_signin_duty_type);

        remindPicker = new ReminderDialog(this);
        remindPicker.setDialogTitle(R.string.market_signin_in_remind);
        Toolbar toolbar = (Toolbar) findViewById(R.id.signin_toolbar);
        View backButton = toolbar.findViewById(R.id.signin_back);
        backButton.setOnClickListener(this);
        setSupportActionBar(toolbar);

        locationView = (TextView) findViewById(R.id.signin_location);
        timeTitleView = (TextView) findViewById(R.id.signin_time_title);
        timeView = (TextView) findViewById(R.id.signin_time);
        userTitleView = (TextView) findViewById(R.id.signin_user_title);
        userView = (TextView) findViewById(R.id.signin_user);
        dutyView = (TextView) findViewById(R.id.signin_duty);
        dutyView.setOnClickListener(this);
        remindTitleView = (TextView) findViewById(R.id.signin_remind_title);
        remindView = (TextView) findViewById(R.id.signin_remind);
        remindView.setOnClickListener(this);
        markEdit = (EditText) findViewById(R.id.signin_add_mark);
        markEdit.addTextChangedListener(textWatcher);
        completeButton = (TextView) findViewById(R.id.signin_complete);
        completeButton.setOnClickListener(this);
        progressView = findViewById(R.id.circle_progressBar);
        // Loaded before the listener is registered below, so onTypesLoaded can always index
        // remindOptions.
        remindOptions = getResources().getStringArray(R.array.market_signin_remind);

        userView.setText(session.userInfo.nickname);

        initMap();

        // The listener is registered before the request, so the server-time reply has somewhere to
        // go.
        SignInRemindManager.getInstance().setListener(dutyCallback);
        SignInRemindManager.getInstance().refreshServerTime(session.token);
    }

    /**
     * Accepts the XML character ranges plus 0. Surrogate halves 0xD800–0xDFFF and 0xFFFE/0xFFFF
     * fail, so any character written as a surrogate pair, as most emoji are, counts as invalid.
     */
    private static boolean isValidXmlChar(char c) {
        return (   (c == 0x0)
                || (c == 0x9)
                || (c == 0xa)
                || (c == 0xd)
                || ((c >= 0x20)   && (c <= 0xd7ff))
                || ((c >= 0xe000) && (c <= 0xfffd))
                || ((c >= 0x10000) && (c <= 0x10ffff)) );
    }

    /**
     * Decides whether the current fix may sign. No duty: no. Radius 0: anywhere. Duty point set
     * (both coordinates non-zero): the DistanceUtil distance to it must not exceed actionRadius,
     * e.g. 150 against a radius of 200 passes. No point and signing in: anywhere. No point and
     * signing out: the distance is measured to the last check-in position, and with no record the
     * sign-out is allowed.
     */
    private boolean isWithinRange(int signState){
        boolean withinRange = true;
        if(selectedDuty == null){
            withinRange = false;
        }else if(0f == selectedDuty.actionRadius){
            withinRange = true;
        }else if(selectedDuty.longitude != 0 && selectedDuty.latitude != 0){
            //已设置签到地点
            withinRange = DistanceUtil.getDistance(new LatLng(latitude, longitude), new LatLng(selectedDuty.latitude, selectedDuty.longitude)) <= selectedDuty.actionRadius;
        }else if(signState == 1){
            //未设置，签到
            withinRange = true;
        }else{
            CheckinRequest checkinRequest = dutyMap.get(selectedDuty.dutyId);
            //未设置，签退
            if(checkinRequest != null){
                withinRange = DistanceUtil.getDistance(new LatLng(latitude, longitude), new LatLng(checkinRequest.latitude, checkinRequest.longitude)) <= selectedDuty.actionRadius;
            }
        }
        return withinRange;
    }

    /**
     * Returns 0 (sign out) only when the duty's last record is a clock-in (isIn != 0) less than 24
     * hours before signInTime; otherwise 1 (sign in). For example, clock-in at 08:00 and server
     * time 17:00 the same day is 9 h, so sign out; the next day at 09:00 is 25 h, so sign in
     * again. While signInTime is still 0 the difference is negative, so any clock-in record gives
     * 0.
     */
    private int getSignState(){
        int signState = 1;//0:签退， 1:签到
        if(selectedDuty == null){
            signState = 1;
        }else{
            CheckinRequest checkinRequest = dutyMap.get(selectedDuty.dutyId);
            if(checkinRequest == null){
                signState = 1;
            }else if(checkinRequest.isIn == 0){
                signState = 1;
            }else if((signInTime - checkinRequest.checkTime) >= (24*3600*1000)){
                signState = 1;
            }else{
                signState = 0;
            }
        }
        return signState;
    }

    /**
     * State for textWatcher: a snapshot of the text taken before each edit, and a flag that makes
     * the watcher skip the change caused by its own revert.
     */
    private int    selectionEnd;
    private String previousText;
    private boolean ignoreTextChange;

    /**
     * True at the first character that fails isValidXmlChar; an empty string gives false.
     */
    public static boolean containsEmoji(String source) {
        boolean contains = false;
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char c = source.charAt(i);
            if (!isValidXmlChar(c)) {
                contains = true;
                break;
            }
        }
        return contains;
    }
    /** 输入变化监听 */
    private TextWatcher textWatcher = new TextWatcher() {
        public void afterTextChanged(Editable editable) {

        }

        // Saves the text before each user edit, but not before the revert's own setText, so
        // previousText still holds the last accepted text.
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!ignoreTextChange) {
                selectionEnd = markEdit.getSelectionEnd();
                previousText = s.toString();
            }
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                if (!ignoreTextChange) {

                    // Only inserts of two or more chars are checked, since a surrogate pair takes
                    // two chars; single-char edits always pass.
                    if(count >= 2){//表情符号的字符长度最小为2

                        CharSequence input = s.subSequence(start, start + count);
                        if(containsEmoji(input.toString())){
                            // The flag is set before setText so the nested onTextChanged from the
                            // revert takes the else branch, which clears it again.
                            ignoreTextChange = true;

                            ToastUtil.showToastRes(SignInActivity.this, R.string.market_signin_edit_contain_emoji);
                            // Restores the text from before the edit and puts the cursor at its
                            // end.
                            markEdit.setText(previousText);
                            CharSequence text = markEdit.getText();
                            if (text instanceof Spannable) {
                                Spannable spanText = (Spannable) text;
                                Selection.setSelection(spanText, text.length());
                            }
                        }
                    }
                } else {
                    ignoreTextChange = false;
                }
            } catch (Throwable t) {
            }
        }

    };

    /**
     * Asks for both fine and coarse location, with request code 100, when either one is missing.
     */
    private void requestLocationPermission(){
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
           ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
        }
    }

    /**
     * The map stays hidden behind the loading view until it has loaded and a further 2 s have
     * passed. It follows the user's position at a fixed zoom with all gestures off, while the
     * location client reports fixes with address and location description every 10 s.
     */
    private void initMap(){
        //初始化地图
        loadingView = findViewById(R.id.signin_map_loading);
        loadingView.setVisibility(View.VISIBLE);
        mapView = (MapView) findViewById(R.id.signin_bdmap);
        mapView.setVisibility(View.INVISIBLE);
        // 不显示缩放比例尺
        mapView.showScaleControl(false);
        // 不显示放大缩小按钮
        mapView.showZoomControls(false);
        // Equal min and max lock the zoom at 17.
        mapView.getMap().setMaxAndMinZoomLevel(17f, 17f);
        // 开启定位图层
        mapView.getMap().setMyLocationEnabled(true);
        // 自定义定位图标
        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.market_signin_location);
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, mCurrentMarker);
        mapView.getMap().setMyLocationConfigeration(config);
        mapView.getMap().getUiSettings().setAllGesturesEnabled(false);

        mapView.getMap().setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // Shows the map 2000 ms after the load callback instead of right away.
                mapView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mapView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                    }
                }, 2000);
            }
        });

        locationClient = new LocationClient(getApplicationContext());     //创建LocationClient

        locationClient.registerLocationListener( locationListener );    //注册监听函数

        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度

        option.setCoorType("bd09ll");//设置返回经纬度坐标类型，bd09ll为百度经纬度坐标

        option.setScanSpan(10*1000);//设置发起定位请求的间隔，单位ms

        option.setIsNeedAddress(true);//需要地址信息

        option.setOpenGps(true);//使用gps

        option.setLocationNotify(true);//GPS有效时按照1S/1次频率输出GPS结果

        option.setIsNeedLocationDescribe(true);//需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到

        option.setIsNeedLocationPoiList(true);//需要POI结果，可以在BDLocation.getPoiList里得到

        option.setIgnoreKillProcess(false);//设置stop时是否杀死定位进程

        option.SetIgnoreCacheException(false);//设置是否收集CRASH信息

        option.setEnableSimulateGps(false);//设置是否需要过滤GPS仿真结果

        locationClient.setLocOption(option);

        locationClient.start();
    }

    private void showSignInLabels(){
        timeTitleView.setText(R.string.market_signin_in_time);
        userTitleView.setText(R.string.market_signin_in_user);
        remindTitleView.setText(R.string.market_signin_in_remind);
        completeButton.setText(R.string.market_signin_in);
    }

    private void showSignOutLabels(){
        timeTitleView.setText(R.string.market_signin_out_time);
        userTitleView.setText(R.string.market_signin_out_user);
        remindTitleView.setText(R.string.market_signin_out_remind);
        completeButton.setText(R.string.market_signin_out);
    }

    /**
     * Accepts only GPS and network fixes; any other result type leaves the last coordinates and
     * text unchanged. The location description it shows is also the address sent by signIn and
     * passed to the success screen.
     */
    public class LocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            //Receive Location
            //定位SDK经纬度坐标
            if(bdLocation.getLocType() == BDLocation.TypeGpsLocation || bdLocation.getLocType() == BDLocation.TypeNetWorkLocation){
                longitude = bdLocation.getLongitude();
                latitude = bdLocation.getLatitude();

                // 定位数据
                MyLocationData locData = new MyLocationData.Builder()
                        // 定位精度bdLocation.getRadius()
                        .accuracy(bdLocation.getRadius())
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(bdLocation.getDirection()).latitude(bdLocation.getLatitude())
                        .longitude(bdLocation.getLongitude()).build();
                // 设置定位数据
                mapView.getMap().setMyLocationData(locData);

                locationView.setText(bdLocation.getLocationDescribe());
            }
        }
    }

    /**
     * Position of selectedDuty in dutyList, or 0 when it is absent or null. dutyList must be
     * non-null, which onClick checks before calling it.
     */
    public int getSelectedDutyIndex(){
        int idx = dutyList.indexOf(selectedDuty);
        idx = idx < 0 ? 0 : idx;
        return idx;
    }

    /**
     * Server time in ms from onServerTime; 0 until that reply arrives.
     */
    private long signInTime;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the location client if it is running, unregisters the listener and destroys the
        // map. Clearing the manager's listener keeps late replies away from this finished
        // activity.
        super.onDestroy();
        if(locationClient != null){
            if(locationClient.isStarted()){
                locationClient.stop();
            }
            locationClient.unRegisterLocationListener(locationListener);
        }
        if(mapView != null){
            mapView.onDestroy();//destroy map.
        }

        SignInRemindManager.getInstance().setListener(null);
    }



    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.signin_back){
            finish();
        }else if(id == R.id.signin_complete){
            // Sign state and range are worked out at click time from the current dutyMap,
            // signInTime and last fix.
            int signState = getSignState();
            if(!isWithinRange(signState)){
                ToastUtil.showToastRes(this, signState == 1 ? R.string.market_signin_exceed_distance : R.string.market_signin_out_exceed_distance);
            }else{
                progressView.setVisibility(View.VISIBLE);
                // Sends duty id 0 when no duty is selected, and signState as 1 for in or 0 for
                // out.
                SignInRemindManager.getInstance().signIn(session.token, longitude, latitude, locationView.getText().toString(), selectedDuty != null ? selectedDuty.dutyId : 0, markEdit.getText().toString(), signState);
            }
        }else if(id == R.id.signin_duty){

            // Nothing to pick before the duty types have loaded.
            if(dutyList == null || dutyList.size() == 0){
                return;
            }

            // Parallel arrays in dutyList order, so a picker index maps straight back to a duty.
            final int[] dutyIds = new int[dutyList.size()];
            final String[] labels = new String[dutyList.size()];
            int idx = 0;
            for(SignInDuty signInDuty : dutyList){
                dutyIds[idx] = signInDuty.dutyId;
                SignInDuty.DutyExtend extend = signInDuty.parseExtend();
                if(extend == null || TextUtils.isEmpty(extend.clockInRange) || TextUtils.isEmpty(extend.clockOutRange)){
                    labels[idx] = signInDuty.dutyName;
                }else{
                    labels[idx] = signInDuty.dutyName.concat("(" + extend.clockInRange + "~" + extend.clockOutRange + ")");
                }
                idx ++;
            }

            dutyPicker.setItems(labels, new ReminderDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    selectedDuty = dutyList.get(index);
                    dutyView.setText(labels[index]);

                    // Reads the new duty's stored reminder, clamps it, and writes the clamped
                    // value back for this user and duty.
                    int reminderIndex = SignInRemindManager.getInstance().getDutyRemind(session.userid, dutyIds[index]);
                    if(reminderIndex < 0 || reminderIndex >= remindOptions.length){
                        reminderIndex = 0;
                    }
                    remindIndex = reminderIndex;
                    remindView.setText(remindOptions[reminderIndex]);
                    SignInRemindManager.getInstance().setDutyRemind(session.userid, dutyIds[index], remindIndex);
                    dutyPicker.setSelectedIndex(index);
                    dutyPicker.dismiss();

                    // Reloads the last check-in for the new duty so onSignInInfo can relabel the
                    // screen.
                    SignInRemindManager.getInstance().fetchSignInInfo(session.token, selectedDuty.dutyId);
                }
            });
            // Preselects the current duty in the picker.
            dutyPicker.setSelectedIndex(getSelectedDutyIndex());
            dutyPicker.show();
        }else if(id == R.id.signin_remind){

            remindPicker.setItems(remindOptions, new ReminderDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    // The choice is saved per duty only when a duty is selected; otherwise it
                    // lasts only while this screen is open.
                    remindIndex = index;
                    remindView.setText(remindOptions[remindIndex]);

                    if(selectedDuty != null){
                        SignInRemindManager.getInstance().setDutyRemind(session.userid, selectedDuty.dutyId, remindIndex);
                    }

                    remindPicker.setSelectedIndex(index);
                    remindPicker.dismiss();
                }
            });
            remindPicker.setSelectedIndex(remindIndex);
            remindPicker.show();
        }
    }

}

/*
 * Drives the home screen that tracks water drunk today. It shows the remaining volume, the star
 * and diamond counts and a weather text, and turns taps on four drink buttons into an animated
 * countdown. When a countdown ends, the new total goes to preferences, the consumption tables and
 * a web endpoint, and a reward follows. One ValueAnimator serves two paths chosen by sportflag: a
 * drink lowers the remainder, while a sport plan id passed in the arguments raises the day's
 * target by twice the plan's per-cal value. onResume runs the per-day reset and refreshes the
 * weather through chained HTTP calls when the last load is over two hours old; the weather may add
 * a bonus to the target. Nearly all lasting state lives in preferences read through objSaveData,
 * so the fields mostly hold views, animation objects and the amount of the current tap.
 */
package com.galremex.idrinkwaterapp.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.base.BaseFragment;
import com.galremex.idrinkwaterapp.common.ConstantValue;
import com.galremex.idrinkwaterapp.common.PublicVars;
import com.galremex.idrinkwaterapp.common.SaveData;
import com.galremex.idrinkwaterapp.common.UsefulData;
import com.galremex.idrinkwaterapp.database.TableCalRecord;
import com.galremex.idrinkwaterapp.database.TableConsumption;
import com.galremex.idrinkwaterapp.database.TableConsumptionDetail;
import com.galremex.idrinkwaterapp.database.TableSportTimePlan;
import com.galremex.idrinkwaterapp.glam.GlamMainActivity;
import com.galremex.idrinkwaterapp.model.CalRecordItem;
import com.galremex.idrinkwaterapp.model.ConsumptionDetailItem;
import com.galremex.idrinkwaterapp.model.ConsumptionItem;
import com.galremex.idrinkwaterapp.model.SportPlanItem;
import com.galremex.idrinkwaterapp.model.TipItem;
import com.galremex.idrinkwaterapp.model.WeatherItem;
import com.galremex.idrinkwaterapp.utils.network.HttpHandler;
import com.galremex.idrinkwaterapp.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

import me.drakeet.materialdialog.MaterialDialog;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends BaseFragment {
    /**
     * The fragment argument representing the section number for a section.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Bundle key for a sport plan id. When it is present, onCreateView records the plan as done
     * for today and animates the target increase, once per set of arguments.
     */
    private static final String ARG_SPORT_PLAN = "sport_planID";

    private ImageView footerIV, cupIV, starIV, diamondIV;

    /**
     * Spring stiffness and friction for the bounce played on every resume. The reward dialog's
     * spring uses DAMPER - 2, that is 4, so with less friction it swings longer before it settles.
     */
    private static double TENSION = 350;
    private static double DAMPER = 6;
    private FloatingActionsMenu fab;
    /**
     * fab1 to fab3 drink the stored cup1, cup2 and mouth volumes; fab4 asks for a custom amount.
     */
    private FloatingActionButton fab1, fab2, fab3, fab4;
    /**
     * Filled by loadFabLabels with each stored volume and the unit, and reloaded on every resume
     * so changed volumes show.
     */
    private TextView fab_label_1, fab_label_2, fab_label_3, fab_label_4;

    private TextView needWaterTV, needWaterUnit, statDiamondNumberTV, statStarNumberTV, weatherTextTV;
    private ImageButton containersShortcutBtn, sporttimeShortcutBtn, locationShortcutBtn,
            chartShortcutBtn, enterGlamButton, skincareShortcutBtn, healthShortcutBtn, shareScreenShortcutBtn;


    /**
     * Holds the last reward dialog shown, so its ad and close buttons can dismiss it through this
     * field.
     */
    private MaterialDialog rewardMaterialDialog;

    /**
     * Opened by the location pickers while the chosen place's weather loads, and dismissed from
     * getWeatherFromCityName after its one-second delay.
     */
    private ProgressDialog progressDialog;

    /**
     * mConsume and mConsumeRec both get the amount of the current drink tap, and onAnimationEnd
     * reads mConsumeRec. added_water holds a sport plan's target increase. mSectionNumber marks
     * this screen as selected in the navigation drawer.
     */
    private int mSectionNumber, mConsume, mConsumeRec, added_water;
    /**
     * mGoalAchieved is set true only when a raised target (key_new_target_key) is reached; while
     * it is true, fab1 to fab3 open WinnerActivity instead of drinking. mTodayGoalAchieved tracks
     * the base target plus the weather bonus and, together with the targetIsShowWinner flag,
     * grants the once-a-day diamond.
     */
    private boolean mGoalAchieved = false, mTodayGoalAchieved = false;
    private boolean isShowWinnered = false;
    private SaveData saveData;
    private float now_weight;

    private SpringSystem mSpringSystem;
    private Spring mSpring;
    /**
     * Static, so it outlives a single fragment instance. onDestroy drops it only when the activity
     * is finishing, and onCreateView creates a new one when it is null.
     */
    private static Flasher flasher;


    /**
     * The same animator runs from 0 to -amount for a drink and from 0 to added_water for a sport
     * plan; sportflag tells onAnimationEnd which of the two finished.
     */
    private ValueAnimator animator;

    /**
     * Set only in onCreateView when a sport plan id arrives; sportflag stays true until that
     * animation ends.
     */
    private SportPlanItem planItem;
    private boolean sportflag;
    /**
     * Loaded from preferences when the view is built, with 0 for a missing key.
     */
    private int numberOfDiamond, numberOfStar;

    /**
     * The tip shown in the latest reward dialog. The dialog's dismiss listener appends this item
     * to the collected tips when the user marked it.
     */
    private TipItem tipItem = new TipItem();   //对应rewardText (R.array.reward_text_array)

    private TableConsumptionDetail objConsumptionDetail;
    private TableConsumption objConsumption;
    private TableSportTimePlan tableSportTimePlan;
    private TableCalRecord tableCalRecord;// cal history

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static MainFragment newInstance(int sectionNumber) {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the one-argument form, plus the id of a finished sport plan. onCreateView reads the
     * id, records the plan and then clears the arguments, so the plan is handled only once.
     */
    public static MainFragment newInstance(int sectionNumber, long sportPlanID) {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_SPORT_PLAN, sportPlanID);
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public MainFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MainFragment", "OnCreate---------");
        if (getArguments() != null) {
            // Read here and again in onCreateView; onResume uses it to highlight this screen's
            // drawer entry.
            mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        Log.d("MainFragment", "OnCreateView---------");
        // Without this, onCreateOptionsMenu would not run, and the choice between the logged-in
        // menu and the plain menu would never be made.
        setHasOptionsMenu(true);
        //set pref
        objSaveData = new SaveData(getActivity());


        if (flasher == null)
            flasher = new Flasher(getActivity());

        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        needWaterTV = (TextView) rootView.findViewById(R.id.needWaterTV);

        needWaterUnit = (TextView) rootView.findViewById(R.id.needWaterUnit);
        statDiamondNumberTV = (TextView) rootView.findViewById(R.id.stat_diamond_number);
        statStarNumberTV = (TextView) rootView.findViewById(R.id.stat_star_number);
        weatherTextTV = (TextView) rootView.findViewById(R.id.weather_text);


        footerIV = (ImageView) rootView.findViewById(R.id.foot_background);
        cupIV = (ImageView) rootView.findViewById(R.id.home_cup);
        starIV = (ImageView) rootView.findViewById(R.id.stat_star);
        diamondIV = (ImageView) rootView.findViewById(R.id.stat_diamond);
        objConsumption = new TableConsumption(getActivity());
        objConsumptionDetail = new TableConsumptionDetail(getActivity());

        // Only the shown text and the local counters are set here. The stored totals change in
        // getRewardDiamond and getRandomRewardStars, and onResume shows them again.
        if (objSaveData.isExist("diamond_number_key")) {
            numberOfDiamond = objSaveData.getInt("diamond_number_key");
            statDiamondNumberTV.setText(Integer.toString(numberOfDiamond));
        } else {
            numberOfDiamond = 0;
            statDiamondNumberTV.setText("0");
        }

        if (objSaveData.isExist("star_number_key")) {
            numberOfStar = objSaveData.getInt("star_number_key");
            statStarNumberTV.setText(Integer.toString(numberOfStar));
        } else {
            numberOfStar = 0;
            statStarNumberTV.setText("0");
        }

        // Shows the weather text cached from the last load, or hides the view when no weather has
        // been stored yet.
        showWeather();

        weatherTextTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProvinceOptionsDialog(MainFragment.this.getActivity());
            }
        });
        //location short cut
        locationShortcutBtn = (ImageButton) rootView.findViewById(R.id.location_shortcut);
        locationShortcutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProvinceOptionsDialog(MainFragment.this.getActivity());
            }
        });
        //
        healthShortcutBtn = (ImageButton) rootView.findViewById(R.id.health_shortcut);
        // The lock or graph icon depends on whether rated_key exists. onResume calls this again so
        // the icon is current after returning from another screen.
        setHealthButton();
        healthShortcutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With rated_key present, HeathFragment replaces the container and the transaction
                // goes on the back stack, so Back returns here. Without it, a tap opens
                // CheckoutActivity instead.
                if (objSaveData.isExist("rated_key")) {
                    //go to chart
                    HeathFragment heathFragment = HeathFragment.newInstance(4);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.anim_bottom_top, R.anim.anim_top_bottom);
                    transaction.replace(R.id.container, heathFragment);

                    //锁定home fragment到backstack
                    transaction.addToBackStack(null);
                    transaction.commit();
                } else {
                    //go to checkout
                    Intent i = new Intent(getActivity(), CheckoutActivity.class);
                    startActivity(i);
                }

            }
        });

        //
        chartShortcutBtn = (ImageButton) rootView.findViewById(R.id.chart_shortcut);
        chartShortcutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        //
        containersShortcutBtn = (ImageButton) rootView.findViewById(R.id.containers_shortcut);
        containersShortcutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), GlamMainActivity.class);
                startActivity(intent);
            }
        });
        //
        sporttimeShortcutBtn = (ImageButton) rootView.findViewById(R.id.sporttime_shortcut);
        sporttimeShortcutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), SportTimeActivity.class);
                startActivity(i);
            }
        });
        //
        //share screen short cut
        shareScreenShortcutBtn = (ImageButton) rootView.findViewById(R.id.share_screen_shortcut);
        shareScreenShortcutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ShareSDK is set up again on each tap, with 20,000 ms connect and read timeouts,
                // before the screenshot is shared to WechatMoments.
                ShareSDK.initSDK(getActivity());
                ShareSDK.setConnTimeout(20 * 1000);
                ShareSDK.setReadTimeout(20 * 1000);
                String share_title;
                // The title uses only getTargetWater() and getDrinkedWater(), not a raised target
                // or the weather bonus. Example: a target of 2000 with 1500 drunk gives the "still
                // need" text with 500; 2000 or more drunk gives the "goal done" text with the
                // amount drunk. The volume_ml and share_link strings are appended to either text.
                if (getTargetWater() - getDrinkedWater() <= 0) {
                    share_title = "“目标完成！今天我喝了: " + getDrinkedWater() + " "+ getString(R.string.volume_ml)+"”"
                            + getString(R.string.share_link);
                } else {
                    share_title = "“今天我还需要喝: " + (getTargetWater() - getDrinkedWater()) +" "+ getString(R.string.volume_ml)+"”"
                            + getString(R.string.share_link);
                }
                // screenShot() first writes the current window to a file and returns its path,
                // which becomes the image of the share.
                Utils.showShare(true, WechatMoments.NAME, share_title, screenShot(), getActivity());
            }
        });
        //
        //enter glam button
        enterGlamButton = (ImageButton) rootView.findViewById(R.id.enter_glam);
        enterGlamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        //
        //skincare button
        skincareShortcutBtn = (ImageButton) rootView.findViewById(R.id.skincare_shortcut);
        skincareShortcutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), SkincareActivity.class);
                startActivity(i);
            }
        });
        //
        fab = (FloatingActionsMenu) rootView.findViewById(R.id.drink_actions);
        fab1 = (FloatingActionButton) rootView.findViewById(R.id.drink_action_1);
        fab2 = (FloatingActionButton) rootView.findViewById(R.id.drink_action_2);
        fab3 = (FloatingActionButton) rootView.findViewById(R.id.drink_action_3);
        fab4 = (FloatingActionButton) rootView.findViewById(R.id.drink_action_4);

        fab_label_1 = (TextView) rootView.findViewById(R.id.fab_label_1);
        fab_label_2 = (TextView) rootView.findViewById(R.id.fab_label_2);
        fab_label_3 = (TextView) rootView.findViewById(R.id.fab_label_3);
        fab_label_4 = (TextView) rootView.findViewById(R.id.fab_label_4);

        loadFabLabels();

        //
        // 创建一个SpringSystem
        mSpringSystem = SpringSystem.create();
        // 新建一个spring
        mSpring = mSpringSystem.createSpring();

        // 为这个spring添加一个监听器
        mSpring.addListener(new SimpleSpringListener(){

            @Override
            public void onSpringUpdate(Spring spring) {
                // Maps the spring value to a scale: 1 gives 0.5 and 0 gives 1.0. The spring
                // overshoots past 0, so a value of -0.1 gives 1.05 and the views briefly grow
                // above full size before settling.
                float value = (float) spring.getCurrentValue();   //update value will over than 1
                float scale = 1f  - 0.5f * value;

                needWaterTV.setScaleX(scale);
                needWaterTV.setScaleY(scale);

                // The footer is stretched only vertically; its width never changes.
                footerIV.setScaleY(scale);

                starIV.setScaleX(scale);
                starIV.setScaleY(scale);


                diamondIV.setScaleX(scale);
                diamondIV.setScaleY(scale);

            }

            @Override
            public void onSpringAtRest(Spring spring) {
                Log.d("onSpringAtRest", "onSpringAtRest called.");
            }

            @Override
            public void onSpringActivate(Spring spring) {
                Log.d("onSpringActivate", "onSpringActivate called.");
            }

            @Override
            public void onSpringEndStateChange(Spring spring) {

            }
        });

        // 设置Spring的系统动力学属性,一次性设置给spring
        SpringConfig config = new SpringConfig( TENSION, DAMPER);
        mSpring.setSpringConfig(config);


        animator = new ValueAnimator();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                // The custom evaluator below yields an Integer; parsing its text gives back the
                // int step for this frame.
                int val = Integer.parseInt(animation.getAnimatedValue().toString());
                int result;
                // The remainder is rebuilt from stored values on every frame: the raised or base
                // target, minus the amount drunk, plus the weather bonus, plus the current step.
                // Example: base target 2000, 500 drunk, a bonus of 300 and a 250 cup. Halfway, val
                // is -125, so 1675 shows; the last frame shows 1550. During a sport animation val
                // is positive, so the figure rises instead.
                if (objSaveData.isExist("key_new_target_key")) {
                    result = objSaveData.getInt("key_new_target_key") - getDrinkedWater()
                            + objSaveData.getInt("weather_adjust_volume_key");
                } else {
                    result = getTargetWater() - getDrinkedWater()
                            + objSaveData.getInt("weather_adjust_volume_key");
                }

                result += val;

                // The shown figure is floored at 0, so drinking past the target never displays a
                // negative number during the countdown.
                if (result <= 0) {
                    needWaterTV.setText(String.valueOf(0));
                } else {
                    needWaterTV.setText(String.valueOf(result));
                }
            }
        });
        //
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                //处理目标是否达最大值，达到就取目标值，且完成目标
                if(sportflag==false) {
                    // The new total is capped at the goal in force plus the weather bonus.
                    // Example: base target 2000, bonus 300, 2200 drunk and a 250 cup. The sum 2450
                    // is cut to 2300, and mTodayGoalAchieved becomes true.
                    int newDrinkedValue = getDrinkedWater() + mConsumeRec;

                    //补正常目标
                    if (!objSaveData.isExist("key_new_target_key")) {
                        if (newDrinkedValue >= getTargetWater() + objSaveData.getInt("weather_adjust_volume_key")) {
                            newDrinkedValue = getTargetWater() + objSaveData.getInt("weather_adjust_volume_key");
                            mTodayGoalAchieved = true;
                        }

                    } else {//补目标
                        // With a raised target, the cap uses the raised value, and reaching it
                        // sets mGoalAchieved, so later fab1 to fab3 taps only open WinnerActivity.
                        // The base target check just below still decides the daily diamond.
                        if (newDrinkedValue >= objSaveData.getInt("key_new_target_key") + objSaveData.getInt("weather_adjust_volume_key")) {
                            newDrinkedValue = objSaveData.getInt("key_new_target_key") + objSaveData.getInt("weather_adjust_volume_key");
                            mGoalAchieved = true;
                        }
                        if (newDrinkedValue >= getTargetWater() + objSaveData.getInt("weather_adjust_volume_key")) {
                            mTodayGoalAchieved = true;
                        }
                    }
                    //save it
                    objSaveData.save("key_drinked_key", newDrinkedValue);

                    //consumption database record
                    String today = Utils.getCurrentDate();
                    // Today's row in the consumption table holds the capped total: it is updated
                    // when a row for today exists, and otherwise added with today's start serial.
                    // Each tap also adds one detail row with the uncapped amount mConsumeRec.
                    String currentTime = Utils.getCurrentDateTime();
                    if (objConsumption.isRecordExist(today)) {
                        //update
                        ContentValues readingValues = new ContentValues();
                        readingValues.put(TableConsumption.KEY_AMOUNT, newDrinkedValue);
                        objConsumption.update(readingValues, today);
                    } else {
                        ConsumptionItem consumptionItem = new ConsumptionItem(today, currentTime, newDrinkedValue,
                                Utils.getTodayStartSerial(),0);
                        objConsumption.add(consumptionItem);

                    }
                    ConsumptionDetailItem obj_detail=new ConsumptionDetailItem(Utils.getDateTimeSerial(currentTime),currentTime,mConsumeRec,0);
                    Log.d("ConsumptionDetailItem", Utils.getDateTimeSerial(currentTime)+" "+currentTime+" "+mConsumeRec+" "+"0");
                    objConsumptionDetail.add(obj_detail);

                    // The web record gets the tapped amount, not the capped total.
                    addWaterConsumptionWeb(mConsumeRec);

                    //updates
                    updateNotifyRemaningWater();

                    // The first time the day's goal is met (targetIsShowWinner absent), one
                    // diamond is added and WinnerActivity opens. The flag then blocks this until
                    // dailyReset removes it. Every other drink, including drinks after the goal,
                    // gives 1 or 2 stars through the reward dialog.
                    if (objSaveData.isExist("targetIsShowWinner") == false && mTodayGoalAchieved == true) {
                        getRewardDiamond();
                        statDiamondNumberTV.setText(String.valueOf(objSaveData.getInt("diamond_number_key")));
                        MainFragment.this.startActivity(new Intent(MainFragment.this.getActivity(), WinnerActivity.class));
                        objSaveData.save("targetIsShowWinner", true);
                    } else {
                        showRewardDialog(getRandomRewardStars());
                        statStarNumberTV.setText(String.valueOf(objSaveData.getInt("star_number_key")));
                    }

                    //微信用户上传分数
                    if (objSaveData.isExist("wechat_nickname") && objSaveData.getString("wechat_nickname").length() > 0) {
                        // Runs only when a non-empty wechat_nickname is stored. The request sends
                        // wechat_unionid with the totals just updated.
                        updateScoreWeb();
                    }
                }else{
                    //sportflag=>true-------------------------------

                    int newTargetValue;

                    //查询是否存最新目标值
                    if(objSaveData.isExist("key_new_target_key")==false){   //没最新目标, 正常流程新增目标

                        // Sport path. The raised target grows from the base key_target_key for the
                        // first plan of a day, and from the existing raised target after that.
                        // Example: base 2000 and a plan with per-cal 150 add 300, so
                        // key_new_target_key becomes 2300; a second such plan makes it 2600.
                        // dailyReset removes the key on the next day.
                        newTargetValue = objSaveData.getInt("key_target_key") + added_water;
                    }else{   //有最新目标，更新最新目标

                        newTargetValue=objSaveData.getInt("key_new_target_key")+added_water;
                    }

                    objSaveData.save("key_new_target_key", newTargetValue);

                    // The raised target now lies above the amount drunk, so drinking is allowed
                    // again. Resetting sportflag makes the next animation count as a drink.
                    mGoalAchieved = false;
                    updateNotifyRemaningWater();
                    sportflag=false;
                }
            }
        });

        animator.setEvaluator(new TypeEvaluator<Integer>() {
            @Override
            public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                // startValue is ignored, which gives the same result because every start here is
                // 0. For 0 to -250 at fraction 0.4 it returns -100.
                return Math.round((endValue - startValue) * fraction);
            }
        });
        // Each count lasts 1000 ms; the database writes, the web call and the reward all wait
        // until the animation ends.
        animator.setDuration(1000);
        //
        fab1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                fab.collapse();
                // Once a raised target is met, the tap opens WinnerActivity and records nothing.
                if (mGoalAchieved) {
                    MainFragment.this.startActivity(new Intent(MainFragment.this.getActivity(), WinnerActivity.class));
                } else {
                    // fab1 drinks cup1_volume_key. fab2 and fab3 below do the same with
                    // cup2_volume_key and mouth_volume_key.
                    mConsumeRec = mConsume = objSaveData.getInt("cup1_volume_key");
                    animator.setObjectValues(0, -mConsume);
                    animator.start();
                }

            }
        });
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fab.collapse();
                if (mGoalAchieved) {
                    MainFragment.this.startActivity(new Intent(MainFragment.this.getActivity(), WinnerActivity.class));
                } else {
                    mConsumeRec = mConsume = objSaveData.getInt("cup2_volume_key");
                    animator.setObjectValues(0, -mConsume);
                    animator.start();
                }

            }
        });

        fab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fab.collapse();
                if (mGoalAchieved) {
                    MainFragment.this.startActivity(new Intent(MainFragment.this.getActivity(), WinnerActivity.class));
                } else {
                    mConsumeRec = mConsume = objSaveData.getInt("mouth_volume_key");
                    animator.setObjectValues(0, -mConsume);
                    animator.start();
                }
            }
        });

        fab4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fab.collapse();
                // Unlike fab1 to fab3, fab4 does not check mGoalAchieved. It prompts with the last
                // custom amount, or with ConstantValue.DEFAULT_WATER_INPUT before any custom
                // amount was entered.
                Utils.showInputDialog(getActivity(), R.string.custom_input_title, R.string.default_input_value
                        , String.valueOf(getDefaultWaterInput()), new Utils.InputCallback() {
                            @Override
                            public void onInput(String input_value) {
                                try {

                                    // "abc" raises NumberFormatException, and "0" or "-50" fail
                                    // the check; each shows an error dialog and records nothing.
                                    // "330" is saved as the next default and counts down 330.
                                    int amount = Integer.parseInt(input_value);
                                    if (amount <= 0) {
                                        Utils.showErrorDialog(getActivity(), getResources().getString(R.string.custom_input_err_invalid));

                                    } else {
                                        mConsume = amount;
                                        mConsumeRec = mConsume;
                                        objSaveData.save("default_water_input_key", mConsume);
                                        animator.setObjectValues(0, -mConsume);
                                        animator.start();
                                    }

                                } catch (NumberFormatException e) {
                                    Utils.showErrorDialog(getActivity(), getResources().getString(R.string.custom_input_err_non_number));
                                }

                            }
                        }
                );
            }
        });

        //update from sport plan section
        if (getArguments() != null) {

            // The arguments are read again here, so a sport plan id from the two-argument
            // newInstance is handled while the view is built.
            Bundle bundle = this.getArguments();
            mSectionNumber = bundle.getInt(ARG_SECTION_NUMBER);
            // -1 means there is no sport plan; the one-argument newInstance never stores an id.
            long sportID = bundle.getLong(ARG_SPORT_PLAN, -1);

            if (sportID != -1) {

                tableSportTimePlan = new TableSportTimePlan(getActivity());
                tableCalRecord = new TableCalRecord(getActivity());
                planItem = tableSportTimePlan.getItem(sportID);
                // The target grows by twice the plan's per-cal value, for example 150 gives
                // added_water 300. The increase is applied in onAnimationEnd.
                added_water = planItem.getPerCal() * 2;
                sportflag = true;


                // Stores the plan's per-cal value in the cal history, with hour, day, week, month
                // and year ids parsed from Utils strings. Then the plan is marked done for today
                // in its table.
                CalRecordItem calItem = new CalRecordItem(System.currentTimeMillis(), Utils.getCurrentDate(), planItem.getPerCal(), Integer.parseInt(Utils.getCurrentHourID()), Integer.parseInt(Utils.getCurrentDayID()), Integer.parseInt(Utils.getCurrentWeekID()), Integer.parseInt(Utils.getCurrentMonthID()), Integer.parseInt(Utils.getCurrentYearID()), 0, planItem.getPlanID());

                tableCalRecord.add(calItem);
                planItem.setTodayDone(true);
                ContentValues contentValues = new ContentValues();
                contentValues.put(TableSportTimePlan.KEY_TODAYDONE, true);
                tableSportTimePlan.update(contentValues, String.valueOf(planItem.getPlanID()));

                // Clearing the arguments stops a later onCreateView, such as one after returning
                // through the back stack, from recording the same plan again.
                getArguments().clear();
                // onCreateView already runs on the UI thread, and runOnUiThread runs the Runnable
                // at once in that case.
                getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                        animator.setObjectValues(0, added_water);
                        animator.start();
                    }
                                            });

            }
        }
        return rootView;
    }

    /* ****************************************************
	 * Methods
	 * ****************************************************
	 */

    private void setHealthButton() {
        if (objSaveData.isExist("rated_key") == false) {
            healthShortcutBtn.setBackgroundResource(R.drawable.sample_ic_lock);
        } else {
            healthShortcutBtn.setBackgroundResource(R.drawable.sample_ic_graph);
        }
    }

    //服务器那边的记录
    private void addWaterConsumptionWeb(final int consumption) {
        // Posts one drink as a URL-encoded UTF-8 form with the stored device uuid, wechat_unionid,
        // device token and amount. The Authorization header is HTTP Basic: two string resources
        // joined by ":" and Base64-encoded without line wraps.
        new HttpHandler() {
            @Override
            public HttpUriRequest getHttpRequestMethod() {
                SaveData objSaveData = new SaveData(getActivity());
                HttpPost request = null;
                try {
                    String req_url =getActivity().getString(R.string.rest_url_addconsumedwater);

                    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("uuid", objSaveData.getString("device_uuid_key")));
                    nameValuePairs.add(new BasicNameValuePair("unionid", objSaveData.getString("wechat_unionid")));
                    nameValuePairs.add(new BasicNameValuePair("devicetoken", objSaveData.getString("device_devicetoken_key")));
                    nameValuePairs.add(new BasicNameValuePair("consumedwater", String.valueOf(consumption)));

                    Log.d("uuid", objSaveData.getString("device_uuid_key"));
                    Log.d("unionid", objSaveData.getString("wechat_unionid"));
                    Log.d("devicetoken", objSaveData.getString("device_devicetoken_key"));
                    Log.d("consumedwater", String.valueOf(consumption));

                    request = new HttpPost(req_url);
                    request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    String credentials = getActivity().getString(R.string.temp10) + ":" + getActivity(). getString(R.string.nono);
                    String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                    request.addHeader("Authorization", "Basic " + base64EncodedCredentials);

                } catch (IOException e) {
                    // UrlEncodedFormEntity throws UnsupportedEncodingException, an IOException,
                    // for an unknown charset; getHttpRequestMethod then returns null.
                    e.printStackTrace();
                    request = null;
                }
                return request;
            }

            @Override
            public void onResponse(String result) {
                Log.d("addWaterConsumptionWeb:", result);
            }
        }.execute();
    }

    /**
     * Posts the stored diamond and star totals with wechat_unionid, using the same form encoding
     * and Basic header as addWaterConsumptionWeb.
     */
    private void updateScoreWeb() {
        new HttpHandler() {
            @Override
            public HttpUriRequest getHttpRequestMethod() {
                SaveData objSaveData = new SaveData(getActivity());
                HttpPost request = null;
                try {
                    String req_url = getActivity().getString(R.string.rest_url_updatescore);

                    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("unionid", objSaveData.getString("wechat_unionid")));
                    nameValuePairs.add(new BasicNameValuePair("diamond", String.valueOf(objSaveData.getInt("diamond_number_key"))));
                    nameValuePairs.add(new BasicNameValuePair("star", String.valueOf(objSaveData.getInt("star_number_key"))));

                    Log.d("unionid", objSaveData.getString("wechat_unionid"));
                    Log.d("diamond", String.valueOf(objSaveData.getInt("diamond_number_key")));
                    Log.d("star", String.valueOf(objSaveData.getInt("star_number_key")));

                    request = new HttpPost(req_url);
                    request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    String credentials = getActivity().getString(R.string.temp10) + ":" + getActivity().getString(R.string.nono);
                    String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                    request.addHeader("Authorization", "Basic " + base64EncodedCredentials);

                } catch (IOException e) {
                    e.printStackTrace();
                    request = null;
                }
                return request;
            }

            @Override
            public void onResponse(String result) {
                Log.d("updateScoreWeb:", result);
            }
        }.execute();
    }

    /**
     * Starts the resume bounce. The spring is placed at 1, which matches the 0.5 scale set
     * directly below, and is pulled to 0, so the listener grows the views back to 1.0 with an
     * overshoot.
     */
    private void doSpringAnimation() {
        // 设置当前的spring的状态
        mSpring.setCurrentValue(1);

        needWaterTV.setScaleX(0.5f);
        needWaterTV.setScaleY(0.5f);

        footerIV.setScaleY(0.5f);

        starIV.setScaleX(0.5f);
        starIV.setScaleY(0.5f);


        diamondIV.setScaleX(0.5f);
        diamondIV.setScaleY(0.5f);

        // 设置spring的终点, 当到达终点以后会触发onSpringAtRest
        mSpring.setEndValue(0);

    }

    /**
     * Runs on every resume before the remainder is computed, so a new day starts from a zero
     * total.
     */
    private void dailyReset() {
        //daily things reset
        String pDate = objSaveData.getString("date_key").trim();
        // While key_config_done is false, only the welcome dialog shows, and date_key is not
        // written. An empty date_key skips both the reset and the date write.
        String today = Utils.getCurrentDate();

        //if it's first use, show popup welcome messge

        if (!objSaveData.getBoolean("key_config_done")) {
            Log.d("MainFragment", "showPopupAlert()");
            showPopupAlert();
        } else if (pDate.length() > 0) {
            // First resume of a new day: the drunk amount goes back to 0, the weather bonus and
            // flags are cleared so adjustWaterByWeather() may run again, the raised target and the
            // once-a-day winner flag are removed, and sport plans are rescheduled.
            if (pDate.equals(today) == false) {
                objSaveData.save("date_key", Utils.getCurrentDate());
                objSaveData.save("key_drinked_key", 0);

                //weather flags
                objSaveData.save("weather_adjust_key", 0);
                objSaveData.save("weather_dry_flag_key", 0);
                objSaveData.save("weather_hot_flag_key", 0);
                objSaveData.save("weather_adjust_volume_key", 0);

                if (objSaveData.isExist("key_new_target_key")) {
                    Log.d("MainFragment", "new day! exist KEY_NEW_TARGET!KEY--remove it！");
                    objSaveData.remove("key_new_target_key");
                }
                if (objSaveData.isExist("targetIsShowWinner")) {
                    Log.d("MainFragment", "new day! exist TARGET_IS_SHOW_WINNER!KEY--remove it！");
                    objSaveData.remove("targetIsShowWinner");
                }

                // Only the base-goal flag is cleared here. onResume clears mGoalAchieved once
                // water remains, which holds after the drunk total drops to 0.
                mTodayGoalAchieved = false;

                // Clears the plans' today-done marks, moves their next times to today, and raises
                // today's notifications.
                sportPlanReset();


            }
            objSaveData.save("date_key", Utils.getCurrentDate());
        }
    }

    /**
     * Recomputes the remainder from preferences and broadcasts it with the
     * com.galremex.idrinkwaterapp.updatenotify action. When key_config_done is set, it first calls
     * MainActivity.checkProcess(), so the host must be a MainActivity.
     */
    private void updateNotifyRemaningWater() {

        //update notification
        if (objSaveData.getBoolean("key_config_done")) {
            UsefulData.Log("MainFragment---updateNoitfy!");
            ((MainActivity) getActivity()).checkProcess();
        }

        Intent intent = new Intent("com.galremex.idrinkwaterapp.updatenotify");
        String message = null;
        // Example: key_target_key 2000, 800 drunk and a bonus of 300 give the extra "1500", a
        // space and the volume_ml string. This path reads key_target_key directly rather than
        // getTargetWater(). If a read throws, message stays null and the broadcast goes out
        // without the extra.
        try {
            if (objSaveData.isExist("key_new_target_key")) {
                message = String.valueOf(objSaveData.getInt("key_new_target_key") - objSaveData.getInt("key_drinked_key") + objSaveData.getInt("weather_adjust_volume_key"));
            } else {
                message = String.valueOf(objSaveData.getInt("key_target_key") - objSaveData.getInt("key_drinked_key") + objSaveData.getInt("weather_adjust_volume_key"));
            }
        } catch (Exception ignored) {
        }


        if (null != message)
            intent.putExtra("com.galremex.idrinkwaterapp.UPDATE_NOTIFY_MSG", message + " " + getString(R.string.volume_ml));
        Log.d("MainFragment", "Sending broadcast...");
        getActivity().sendBroadcast(intent);

    }

    /**
     * Flashes, plays the camera sound, then writes the window to home.png under Utils.getSDPath().
     * The path is returned even when writing failed. The MediaPlayer releases itself when playback
     * completes.
     */
    private String screenShot() {
        UsefulData.Log("Screen Shared ...");
        flasher.flash(1);

        MediaPlayer mp = MediaPlayer.create(getActivity().getApplicationContext(), R.raw.camera);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mp.start();

        String pathFile = Utils.getSDPath() + "home.png";
        this.saveScreenShot(pathFile);
        return pathFile;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is rebuilt from scratch each time: main_logged_in for a non-empty
        // wechat_nickname, and main otherwise. onResume invalidates the menu, so a login made
        // elsewhere shows on return.
        menu.clear();
        String login_name = objSaveData.getString("wechat_nickname");
        if (login_name != null && !login_name.isEmpty()) {
            Log.d("MainFragment", login_name);
            inflater.inflate(R.menu.main_logged_in, menu);
        } else {
            inflater.inflate(R.menu.main, menu);

        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UsefulData.Log("onActivityResult Called.");
    }

    @Override
    public void onDestroy() {
        // The static flasher is kept across fragment instances and is dropped only when the whole
        // activity finishes.
        if (getActivity().isFinishing()) {
            flasher = null;
        }
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("MainFragment", "onPause()............");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("MainFragment", "onResume()............");

        // The host must be MainActivity: resume casts it to set the title and to mark
        // mSectionNumber in the navigation drawer.
        Log.d("MainFragment", "objSaveData.getInt(KEY_TARGET）:" + String.valueOf(objSaveData.getInt("key_target_key")));


        ((MainActivity) getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.title_home));

        //update highlighted item
        ((MainActivity) getActivity()).mNavigationDrawerFragment.mAdapter.setCheckedPos(mSectionNumber);
        ((MainActivity) getActivity()).mCurrentPosition = mSectionNumber;

        // update local weather if over two hours

        if (objSaveData.isExist("weather_load_time_millis_key") == false) {
            // No load time is stored yet, so the location and weather chain runs at once.
            getWeather();
        } else {
            // Milliseconds since the last load. Example: a load 3 hours ago gives 10,800,000,
            // which is over the 7,200,000 limit, so the weather refreshes.
            long mseconds = Calendar.getInstance().getTimeInMillis() - objSaveData.getLong("weather_load_time_millis_key");

            Log.d("Weather milliseconds", String.valueOf(mseconds));
            if (mseconds > (2 * 60 * 60 * 1000))//two hours
            {
                Log.d("Weather seconds", ">7200 seconds, refreshing weather...");
                getWeather();
            }
        }


        // dailyReset must run before the remainder below, so that a new day's zero total and
        // cleared bonus are used.
        dailyReset();

        //主動更新
        updateNotifyRemaningWater();
        clearExistedNotifications();

        // The flags are cleared only when water remains. A zero or negative remainder leaves them
        // as onAnimationEnd set them.
        int remainingWater;
        if (objSaveData.isExist("key_new_target_key")) {
            remainingWater = objSaveData.getInt("key_new_target_key") - getDrinkedWater() + objSaveData.getInt("weather_adjust_volume_key");

            if (remainingWater > 0) {
                mGoalAchieved = false;
            }
        } else {
            // Example: target 2000, 2300 drunk and a bonus of 300 give 0, so both flags stay. A
            // bonus of 600 gives 300 and clears them.
            remainingWater = (getTargetWater()) - getDrinkedWater() + objSaveData.getInt("weather_adjust_volume_key");

            if (remainingWater > 0) {
                mTodayGoalAchieved = false;
                mGoalAchieved = false;
            }
        }

        // Shown as is, so a negative result appears negative here, while the animator's listener
        // shows 0.
        needWaterTV.setText(String.valueOf(remainingWater));
        needWaterUnit.setText(getVolumeUnit());
        statDiamondNumberTV.setText(String.valueOf(objSaveData.getInt("diamond_number_key")));
        statStarNumberTV.setText(String.valueOf(objSaveData.getInt("star_number_key")));

        loadFabLabels();
        showWeather();


        //set highlighted state
        ((MainActivity) getActivity()).mNavigationDrawerFragment.mAdapter.notifyDataSetChanged();

        // Rebuilds the options menu so the login state is read again.
        getActivity().invalidateOptionsMenu();


        setHealthButton();

        // Played on each resume, after all the texts are set.
        doSpringAnimation();
    }

    private void clearExistedNotifications() {
        ((NotificationManager) getActivity().getSystemService(Activity.NOTIFICATION_SERVICE)).cancel(272);
    }

    /**
     * Copies the window's root view from its drawing cache into a new bitmap, turns the cache off,
     * and writes the bitmap as JPEG at quality 90 to mPath. Write errors are only printed, so the
     * file may then be missing or partial.
     */
    public void saveScreenShot(String mPath) {

        View thisView = getActivity().getWindow().getDecorView().getRootView();

        thisView.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(thisView.getDrawingCache());
        thisView.setDrawingCacheEnabled(false);

        File imageFile = new File(mPath);

        FileOutputStream fout;
        try {

            fout = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
            fout.flush();
            fout.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadFabLabels() {
        fab_label_1.setText(objSaveData.getInt("cup1_volume_key") + " " + getVolumeUnit());
        fab_label_2.setText(objSaveData.getInt("cup2_volume_key") + " " + getVolumeUnit());
        fab_label_3.setText(objSaveData.getInt("mouth_volume_key") + " " + getVolumeUnit());
        fab_label_4.setText(getString(R.string.water_input_title_more));
    }

    /**
     * Also called after each weather load, so the text updates without waiting for a resume.
     */
    private void showWeather() {
        if (objSaveData.isExist("weather_key")) {
            weatherTextTV.setVisibility(View.VISIBLE);
            weatherTextTV.setText(objSaveData.getString("weather_key"));
        } else {
            weatherTextTV.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Welcome dialog whose positive button opens SettingsActivity. It shows on each resume while
     * key_config_done is false.
     */
    private void showPopupAlert() {
        Utils.showWelcomeDialog(getActivity(), R.string.welcome_title, R.string.welcome_msg, R.string.welcome_start, null, new Utils.ClickListener() {
            @Override
            public void onPositive(int which, View view) {
                MainFragment.this.startActivity(new Intent(MainFragment.this.getActivity(), SettingsActivity.class));
            }
        });

    }

    private int getDefaultWaterInput() {
        return objSaveData.isExist("default_water_input_key") ? objSaveData.getInt("default_water_input_key") : ConstantValue.DEFAULT_WATER_INPUT;
    }

    /**
     * Builds and shows the reward dialog for one drink. It holds the star count, a random tip that
     * can be marked for collection, a random ad image and two share buttons, and it bounces the
     * star and the number with its own spring. getRandomRewardStars has already saved the stars
     * before this runs.
     */
    private void showRewardDialog(int rewardNumber) {


        LayoutInflater layoutInflate = getLayoutInflater(null);
        final View dialogView = layoutInflate.inflate(R.layout.dialog_reward, null, false);

        final TextView rewardNumberTV = (TextView) dialogView.findViewById(R.id.reward_number_title);
        final TextView rewardTextTV = (TextView) dialogView.findViewById(R.id.reward_text);
        final ImageView rewardStarIV = (ImageView) dialogView.findViewById(R.id.star);
        final ImageView favCollection = (ImageView) dialogView.findViewById(R.id.img_collection);


        // Also sets tipItem, which the dismiss listener stores when the tip was marked.
        String rewardText = getRandomRewardText();
        rewardTextTV.setText(rewardText);

        favCollection.setOnClickListener(new View.OnClickListener() {
                                             // Toggle for this dialog only, starting unmarked.
                                             // Each tap flips it and writes key_iscollected, so
                                             // the last state before dismissal decides whether the
                                             // tip is saved.
                                             boolean fav = false;

                                             @Override
                                             public void onClick(View v) {
                                                 if (!fav) {
                                                     favCollection.setImageResource(R.drawable.favorite_add_1);
                                                     Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_SHORT).show();
                                                     fav = true;
                                                     objSaveData.save("key_iscollected", true);
                                                 } else {
                                                     favCollection.setImageResource(R.drawable.favorite_add);
                                                     Toast.makeText(getActivity(), "取消收藏", Toast.LENGTH_SHORT).show();
                                                     fav = false;
                                                     objSaveData.save("key_iscollected", false);
                                                 }
                                             }
                                         }
        );

        rewardNumberTV.setText("+" + rewardNumber);

        ImageButton adBtn = (ImageButton) dialogView.findViewById(R.id.adImageBtn);
        adBtn.setBackgroundResource(R.drawable.waiwera_reward_1);

        // n is always 0 to 3. Math.abs of Integer.MIN_VALUE stays negative, but that value is
        // divisible by 4 and gives 0.
        int n = Math.abs((new Random()).nextInt()) % 4;
        Log.d("n:", String.valueOf(n));
        switch (n) {

            case 0:
                adBtn.setBackgroundResource(R.drawable.waiwera_reward_1);
                break;
            case 1:
                adBtn.setBackgroundResource(R.drawable.waiwera_reward_2);
                break;
            case 2:
                adBtn.setBackgroundResource(R.drawable.waiwera_reward_3);
                break;
            case 3:
                adBtn.setBackgroundResource(R.drawable.waiwera_reward_4);
                break;
            default:
                adBtn.setBackgroundResource(R.drawable.waiwera_reward_1);
                break;
        }

        adBtn.setOnClickListener(  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad button closes the reward dialog first, then shares a screenshot with a
                // fixed title, like the home share button.
                if (MainFragment.this.rewardMaterialDialog != null) {
                    MainFragment.this.rewardMaterialDialog.dismiss();
                }
                ShareSDK.initSDK(getActivity());
                ShareSDK.setConnTimeout(20 * 1000);
                ShareSDK.setReadTimeout(20 * 1000);
                String share_title = "“喝水时间到啦，每天8杯水，补水又健康”"
                        +  getString(R.string.share_link);
                Utils.showShare(true, WechatMoments.NAME, share_title, screenShot(),  getActivity());
            }
        });

        // Shares the same fixed title as the ad button but leaves the dialog open.
        Button remindOthersBtn = (Button) dialogView.findViewById(R.id.shareRewardBtn);
        remindOthersBtn.setOnClickListener(    new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareSDK.initSDK(getActivity());
                ShareSDK.setConnTimeout(20 * 1000);
                ShareSDK.setReadTimeout(20 * 1000);
                String share_title = "“喝水时间到啦，每天8杯水，补水又健康”"
                        + getString(R.string.share_link);
                Utils.showShare(true, WechatMoments.NAME, share_title, screenShot(), getActivity());
            }
        });



        ImageButton closeBtn = (ImageButton) dialogView.findViewById(R.id.reward_close_button);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainFragment.this.rewardMaterialDialog != null) {
                    MainFragment.this.rewardMaterialDialog.dismiss();
                }
            }
        });

        //实例化MaterialDialog
        rewardMaterialDialog = new MaterialDialog(getActivity())
                .setContentView(dialogView)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // On dismiss, a marked tip is appended to the JSON array in
                        // key_collected_tips as an object with text, textid and bookname. If the
                        // stored string does not parse as an array, the exception is logged and
                        // nothing is stored. In either case key_iscollected goes back to false.
                        if (objSaveData.getBoolean("key_iscollected")) {
                            try {
                                JSONArray jsonArray = new JSONArray(objSaveData.getString("key_collected_tips"));
                                HashMap<String, String> tipMap = new HashMap<String, String>();
                                tipMap.put("text",tipItem.getTextContent());
                                tipMap.put("textid",tipItem.getTipIndex());
                                tipMap.put("bookname",tipItem.getBookName());
                                JSONObject jsonObject = new JSONObject(tipMap);
                                jsonArray.put(jsonObject);


                                objSaveData.save("key_collected_tips",jsonArray.toString());
                                 Log.d("KEY_COLLECTED_TIPS",jsonObject.toString());
                                 Log.d("KEY_COLLECTED_TIPS",jsonArray.toString());

                              }catch(JSONException e){
                                 Log.d("MainFragment-1072",e.getMessage());
                              }
                            objSaveData.save("key_iscollected", false);
                            //最后一次赋值为false. 否则一直为true了
                        }
                    }
                });
        // A tap outside also closes the dialog, and so also runs the dismiss listener.
        rewardMaterialDialog.setCanceledOnTouchOutside(true)
                .show();


        // mSpringSystem is normally created in onCreateView; a new one is made here if it is
        // absent.
        if (mSpringSystem == null){
            mSpringSystem = SpringSystem.create();
        }
        // 新建一个spring
        Spring spring = mSpringSystem.createSpring();
        // 为这个spring添加一个监听器
        spring.addListener(new SimpleSpringListener(){

            @Override
            public void onSpringUpdate(Spring spring) {
                float value = (float) spring.getCurrentValue();   //update value will over than 1
                float scale = 1f  - 0.5f * value;

                rewardStarIV.setScaleX(scale);
                rewardStarIV.setScaleY(scale);
                rewardNumberTV.setScaleX(scale);
                rewardNumberTV.setScaleY(scale);

            }

            @Override
            public void onSpringAtRest(Spring spring) {
                Log.d("onSpringAtRest", "onSpringAtRest called.");
            }

            @Override
            public void onSpringActivate(Spring spring) {
                Log.d("onSpringActivate", "onSpringActivate called.");
            }

            @Override
            public void onSpringEndStateChange(Spring spring) {

            }
        });

        // 设置Spring的系统动力学属性,一次性设置给spring
        SpringConfig config = new SpringConfig( TENSION, DAMPER-2);
        // Moves from 1 (scale 0.5) to 0 (scale 1.0), like the home bounce, but with friction 4, so
        // the star and number swing longer.
        spring.setSpringConfig(config);
        // 设置当前的spring的状态
        spring.setCurrentValue(1);
        rewardStarIV.setScaleX(0.5f);
        rewardStarIV.setScaleY(0.5f);
        rewardNumberTV.setScaleX(0.5f);
        rewardNumberTV.setScaleY(0.5f);

        // 设置spring的终点, 当到达终点以后会触发onSpringAtRest
        spring.setEndValue(0);

    }


    /**
     * nextInt(10) gives 0 to 9: 0 to 7 award 1 star (80%), and 8 or 9 award 2 (20%). The total in
     * star_number_key is raised before the count is returned for display.
     */
    private int getRandomRewardStars() {

        int reward;
        if (new Random().nextInt(10) < 8) {
            reward = 1;
        } else {
            reward = 2;
        }

        int newTotalStars = objSaveData.getInt("star_number_key") + reward;
        objSaveData.save("star_number_key", newTotalStars);

        return reward;
    }

    /**
     * An index from 0 to 9 picks the tip. It comes from PublicVars.randomTips when that list is
     * non-null and non-empty. Otherwise it comes from the fixed reward_text_array, with its book
     * name from reward_text_array_books and the book index "key_fixed". Both fixed arrays need at
     * least 10 entries, because the catch reads them too; a randomTips list with fewer than 10
     * items throws and falls back to the fixed text.
     */
    private String getRandomRewardText() {
        int result = new Random().nextInt(10);
        String text;
      try {

        if(PublicVars.randomTips==null) {
            text = getResources().getStringArray(R.array.reward_text_array)[result];

            tipItem.setBookIndex("key_fixed");
            tipItem.setOriginBook(getResources().getStringArray(R.array.reward_text_array_books)[result]);
            tipItem.setTextContent(text);
            return text;
        }else {
            if(PublicVars.randomTips.size()>0){
                Log.d("randomTips:", PublicVars .randomTips.get(result).getTextContent());
                tipItem =PublicVars. randomTips.get(result);
                text=tipItem.getTextContent();
                return text;
            }else{
                text = getResources().getStringArray(R.array.reward_text_array)[result];
                tipItem.setBookIndex("key_fixed");
                tipItem.setOriginBook(getResources().getStringArray(R.array.reward_text_array_books)[result]);
                tipItem.setTextContent(text);
                return text;
            }
        }
         } catch (Exception e) {
            // A fresh tip, so the fixed text doesn't overwrite a shared one from randomTips.
            tipItem = new TipItem();
            text = getResources().getStringArray(R.array.reward_text_array)[result];

            tipItem.setBookIndex("key_fixed");
            tipItem.setOriginBook(getResources().getStringArray(R.array.reward_text_array_books)[result]);
            tipItem.setTextContent(text);
            return text;
        }
    }
    /**
     * Each call adds one diamond to the stored total and returns 1.
     */
    private int getRewardDiamond() {

        int rewardDiamond = 1;
        int newTotalDiamonds = objSaveData.getInt("diamond_number_key") + rewardDiamond;
        objSaveData.save("diamond_number_key", newTotalDiamonds);

        return rewardDiamond;
    }

    /**
     * Province picker. Indices 4 and above, except 31 and 32, open the city list for that
     * province. Indices 0 to 3, 31 and 32 load the weather for the province's own text and show a
     * cancelable progress dialog.
     */
    public void showProvinceOptionsDialog(final Context ctx) {

        new com.afollestad.materialdialogs.MaterialDialog.Builder(ctx)
                .title(R.string.location_province_title)
                .titleColorRes(R.color.idw_color)
                .items(R.array.province_array)
                .iconRes(R.drawable.sample_ic_marker)
                .itemsCallback(new com.afollestad.materialdialogs.MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(com.afollestad.materialdialogs.MaterialDialog dialog, View parent, int index, CharSequence text) {
                        if (index >= 4 && index != 31 && index != 32) {
                            showCityOptionsDialog(ctx, text);
                        } else {
                            getWeatherFromCityName(text, getActivity());
                            // The dialog is assigned right after the request starts. The dismissal
                            // in getWeatherFromCityName runs at least one second later on another
                            // thread, so it finds this dialog. On a null response or a JSON error
                            // nothing dismisses it, and the user closes it by cancelling.
                            progressDialog = Utils.showProgressDialog(MainFragment.this.getActivity(), R.string.location_changing);
                            progressDialog.setCanceledOnTouchOutside(true);
                            progressDialog.setCancelable(true);
                        }
                    }
                })
                .positiveText(android.R.string.cancel)
                .show();
    }

    public void showCityOptionsDialog(final Context ctx, CharSequence provinceName) {
        // The city list comes from PublicVars.geoData, keyed by the chosen province name. With no
        // entry for that name, no dialog opens.
        ArrayList<String> cityList = (ArrayList<String>) PublicVars.geoData.getProvinces().get(provinceName);
        if (cityList != null) {
            CharSequence[] cs = new CharSequence[cityList.size()];
            cityList.toArray(cs);
            new com.afollestad.materialdialogs.MaterialDialog.Builder(ctx)
                    .title(R.string.location_city_title)
                    .titleColorRes(R.color.idw_color)
                    .items(cs)
                    .iconRes(R.drawable.sample_ic_marker)
                    .itemsCallback(new com.afollestad.materialdialogs.MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(com.afollestad.materialdialogs.MaterialDialog dialog, View parent, int index, CharSequence text) {
                               getWeatherFromCityName(text, getActivity());
                                progressDialog = Utils.showProgressDialog(MainFragment.this.getActivity(), R.string.location_changing);
                                progressDialog.setCanceledOnTouchOutside(true);
                                progressDialog.setCancelable(true);
                        }
                    })
                    .positiveText(android.R.string.cancel)
                    .show();
        }
    }

    /**
     * Three chained GETs, each started from the previous response: the app config gives CLIENTIP,
     * an IP lookup gives the city, and the weather service gives the values stored as
     * PublicVars.weather. A JSON error at any step is printed and ends the chain there.
     */
    public void getWeather() {
        new HttpHandler() {
            @Override
            public HttpUriRequest getHttpRequestMethod() {
                HttpUriRequest request = new HttpGet(getString(R.string.rest_url_appconfig));
                String credentials = getString(R.string.temp10) + ":" + getString(R.string.nono);
                String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                request.addHeader("Authorization", "Basic " + base64EncodedCredentials);
                return request;
            }

            @Override
            public void onResponse(String result) {

                if (result != null) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // The IP is saved to ipv4_address_key and then appended as the ip
                        // parameter of the lookup URL.
                        final String ip_address = json.getString("CLIENTIP");

                        UsefulData.Log("IP ADDRESS:" + ip_address);
                        objSaveData.save("ipv4_address_key", ip_address);

                        if (ip_address != null) {

                            new HttpHandler() {
                                @Override
                                public HttpUriRequest getHttpRequestMethod() {
                                    // This lookup request carries no Authorization header, unlike
                                    // the config and weather requests.
                                    return new HttpGet(getString(R.string.web_url_iplookup) + "&ip=" + ip_address);
                                }

                                @Override
                                public void onResponse(String result) {
                                    if (result != null) {
                                        try {
                                            JSONObject json = new JSONObject(result);
                                            final String cityName = json.getString("city");
                                            UsefulData.Log("city name:" + cityName);
                                            if (cityName != null) {

                                                //save to sharepref
                                                objSaveData.save("city_name_key", cityName);

                                                new HttpHandler() {
                                                    @Override
                                                    public HttpUriRequest getHttpRequestMethod() {
                                                        // The city from the lookup is sent as the cityname
                                                        // query parameter, with the same Basic header as the
                                                        // config request.
                                                        HttpUriRequest request = new HttpGet(getString(R.string.rest_url_weather) + "?cityname=" + cityName);
                                                        String credentials = getString(R.string.temp10) + ":" + getString(R.string.nono);
                                                        String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                                                        request.addHeader("Authorization", "Basic " + base64EncodedCredentials);
                                                        return request;
                                                    }

                                                    @Override
                                                    public void onResponse(String result) {
                                                        if (result != null) {
                                                            try {
                                                                JSONObject json = new JSONObject(result);

                                                                final int temp, sd;
                                                                // WeatherItem takes cityname, temp, weathertype,
                                                                // nowtemp and sd from the reply. A missing field
                                                                // throws JSONException, and then nothing is saved or
                                                                // shown.
                                                                PublicVars.weather = new WeatherItem(json.getString("cityname"), json.getString("temp"), json.getString("weathertype"), json.getString("nowtemp"), json.getString("sd"));
                                                                UsefulData.Log(PublicVars.weather.getTemp());
                                                                String wStr;
                                                                try {
                                                                    // temp and sd are parsed after stripping "℃" and
                                                                    // "%", for example "31℃" gives 31 and "35%" gives
                                                                    // 35. If either parse fails, the catch builds the
                                                                    // same display text but skips the weather
                                                                    // adjustment.
                                                                    temp = Integer.parseInt(PublicVars.weather.getTemp().replace("℃", ""));
                                                                    sd = Integer.parseInt(PublicVars.weather.getSD().replace("%", ""));

                                                                    wStr = PublicVars.weather.getCity() + " " + PublicVars.weather.getTemp() + "\n" + PublicVars.weather.getWeather() + "\n" + PublicVars.weather.getTempRange() + "\n湿度：" + PublicVars.weather.getSD();


                                                                    // After sleeping 1000 ms on a new thread, the
                                                                    // adjustment runs on the UI thread, and only while
                                                                    // weather_adjust_key is 0. The bonus is therefore
                                                                    // added at most once until dailyReset sets the key
                                                                    // back to 0.
                                                                    new Thread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            try {
                                                                                Thread.sleep(1000);
                                                                            } catch (InterruptedException e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                            // A home screen left during the wait has no activity, and applies nothing.
                                                                            Activity activity = getActivity();
                                                                            if (activity != null) activity.runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    if(objSaveData.getInt("weather_adjust_key")==0)
                                                                                        adjustWaterByWeather(temp, sd);
                                                                                }
                                                                            });
                                                                        }
                                                                    }).start();

                                                                } catch (Exception e1) {
                                                                    wStr = PublicVars.weather.getCity() + " " + PublicVars.weather.getTemp() + "\n" + PublicVars.weather.getWeather() + "\n" + PublicVars.weather.getTempRange() + "\n湿度：" + PublicVars.weather.getSD();
                                                                }


                                                                // The text is saved and shown even when the parse
                                                                // failed.
                                                                objSaveData.save("weather_key", wStr);
                                                                showWeather();
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                }.execute();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }.execute();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }.execute();

        // The load time is stamped when the chain starts, not when it succeeds, so after a failure
        // onResume still waits two hours before trying again.
        objSaveData.save("weather_load_time_millis_key", Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Weather for a picked place name. The name is saved to city_name_key at once and sent to
     * rest_url_weather. Like getWeather, it then parses temp and sd, adjusts the target after one
     * second, and shows the text. The progress dialog is dismissed after the delay whether or not
     * the parse succeeded.
     */
    public void getWeatherFromCityName(final CharSequence cityName, final Context ctx) {

        final SaveData objSaveData = new SaveData(ctx);
        if (cityName != null) {

            objSaveData.save("city_name_key", cityName.toString());

            new HttpHandler() {
                @Override
                public HttpUriRequest getHttpRequestMethod() {
                    HttpUriRequest request = new HttpGet(getString(R.string.rest_url_weather) + "?cityname=" + String.valueOf(cityName));
                    String credentials = getString(R.string.temp10) + ":" + getString(R.string.nono);
                    String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                    request.addHeader("Authorization", "Basic " + base64EncodedCredentials);
                    return request;
                }


                @Override
                public void onResponse(String result) {
                    try {
                        if (result == null) {
                            Log.d("MainFrag.getCityName", "result is null");

                        } else {

                            JSONObject json = new JSONObject(result);

                            final int temp, sd;
                            // Same fields as in getWeather; a missing one throws JSONException,
                            // which leaves the progress dialog open.
                            PublicVars.weather = new WeatherItem(json.getString("cityname"), json.getString("temp"), json.getString("weathertype"), json.getString("nowtemp"), json.getString("sd"));
                            UsefulData.Log(PublicVars.weather.getTemp());
                            String wStr;
                            try {
                                temp = Integer.parseInt(PublicVars.weather.getTemp().replace("℃", ""));
                                sd = Integer.parseInt(PublicVars.weather.getSD().replace("%", ""));

                                wStr = PublicVars.weather.getCity() + " " + PublicVars.weather.getTemp() + "\n" + PublicVars.weather.getWeather() + "\n" + PublicVars.weather.getTempRange() + "\n湿度：" + PublicVars.weather.getSD();


                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        Activity activity = getActivity();
                                        if (activity != null) activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Dismisses the dialog opened by the location picker
                                                // and saves the name again, then adds the weather
                                                // bonus if none was added today.
                                                progressDialog.dismiss();
                                                objSaveData.save("city_name_key", cityName.toString());
                                                if(objSaveData.getInt("weather_adjust_key")==0)
                                                    adjustWaterByWeather(temp, sd);
                                            }
                                        });
                                    }
                                }).start();

                            } catch (Exception e1) {
                                // On a failed parse the text is still built and saved below, and
                                // only the dialog is dismissed after the delay.
                                wStr = PublicVars.weather.getCity() + " " + PublicVars.weather.getTemp() + "\n" + PublicVars.weather.getWeather() + "\n" + PublicVars.weather.getTempRange() + "\n湿度：" + PublicVars.weather.getSD();


                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        Activity activity = getActivity();
                                        if (activity != null) activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressDialog.dismiss();
                                            }
                                        });
                                    }
                                }).start();
                            }


                            objSaveData.save("weather_key", wStr);
                            showWeather();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }.execute();
        }
        // Stamped even for a null name, which also delays the automatic refresh in onResume.
        objSaveData.save("weather_load_time_millis_key", Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Adds 300 when temp is at least 30 and hot_auto_key is 0, and another 300 when sd is below 40
     * and dry_auto_key is 0. Example: temp 32 and sd 35 with both keys 0 give 600, set both flags
     * and pick weather_adjust_msg3. Temp 28 and sd 35 give 300 and weather_adjust_msg2. A total of
     * 0 changes nothing.
     */
    private void adjustWaterByWeather(final int temp, final int sd) {
        int adjust_vol = 0;
        if (temp >= 30 && objSaveData.getInt("hot_auto_key") == 0) {
            adjust_vol += 300;
            objSaveData.save("weather_hot_flag_key", 1);
        }

        if (sd < 40 && objSaveData.getInt("dry_auto_key") == 0) {
            adjust_vol += 300;
            objSaveData.save("weather_dry_flag_key", 1);
        }

        if (adjust_vol > 0) {
            // The new bonus replaces any stored one rather than adding to it. weather_adjust_key =
            // 1 stops the weather loaders from calling this again until dailyReset clears it.
            objSaveData.save("weather_adjust_volume_key", adjust_vol);
            objSaveData.save("weather_adjust_key", 1);

            int messageRsc = -1;
            if (objSaveData.getInt("weather_hot_flag_key") == 1 && objSaveData.getInt("weather_dry_flag_key") == 1) {
                messageRsc = R.string.weather_adjust_msg3;
            } else if (objSaveData.getInt("weather_hot_flag_key") != 1 && objSaveData.getInt("weather_dry_flag_key") == 1) {
                messageRsc = R.string.weather_adjust_msg2;
            } else if (objSaveData.getInt("weather_hot_flag_key") == 1 && objSaveData.getInt("weather_dry_flag_key") != 1) {
                messageRsc = R.string.weather_adjust_msg1;
            } else {
                return;
            }

            Utils.showWeatherAdjustDialog(MainFragment.this.getActivity(), getString(R.string.weather_adjust_title), getString(messageRsc), R.string.btn_ok, new Utils.ClickListener() {
                @Override
                public void onPositive(int which, View view) {
                    //refresh remaining water
                    int remainingWater;
                    // On OK, the shown remainder is recomputed with the new bonus. For example,
                    // target 2000, 500 drunk and a bonus of 600 give 2100.
                    remainingWater = (objSaveData.isExist("key_new_target_key") ? objSaveData.getInt("key_new_target_key") : getTargetWater())
                            - getDrinkedWater() + objSaveData.getInt("weather_adjust_volume_key");
                    needWaterTV.setText(String.valueOf(remainingWater));

                }
            });


        }

    }

    /**
     * Loads all valid plans, updates each plan that has started, raises today's notifications, and
     * writes the whole list back in one update.
     */
    private void sportPlanReset(){
        ArrayList<SportPlanItem> planList = new ArrayList<>();

        tableSportTimePlan = new TableSportTimePlan(getActivity());
        planList = tableSportTimePlan.getAllValidPlan();
        Log.d("MsgReceiver", "sportPlanReset!");
        //Initial the next alarm time
        Calendar c = Calendar.getInstance();
        // The zone offset plus the DST offset turn UTC milliseconds into local time for the day
        // and week arithmetic below.
        long offset = c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);

        // now - (now + offset) % 86400000 is local midnight. For example, 1,000,000,000,000 ms in
        // UTC gives a daybegin of 999,993,600,000, and dayend is 86,400,000 ms later.
        long daybegin = c.getTimeInMillis() - (c.getTimeInMillis() + offset) % ConstantValue.dayInMills;
        long dayend = c.getTimeInMillis() - (c.getTimeInMillis() + offset) % ConstantValue.dayInMills + ConstantValue.dayInMills;

        Log.d("MsgReceiver", "sportPlanReset--daybegin:" + daybegin);

        Log.d("MsgReceiver", "sportPlanReset--dayend:" + dayend);

        for (SportPlanItem item : planList) {
            // Plans whose start time is still ahead are left unchanged but still written back.
            // Non-custom plans past their finish time are marked finished, so they are neither
            // moved nor notified.
            if (item.getPlanStartTime() < c.getTimeInMillis()) {
                Log.d("MsgReceiver", "已开始的计划");
                //重置正在进行中的计划完成值
                // 处理完成的计划，或者处理是否要运行某一个计划
                if (item.getPlanType() != ConstantValue.SportType.CUSTOM.ordinal() && c.getTimeInMillis() > item.getFinishTime()) {
                    Log.d("MsgReceiver", "处理已经结束的计划");
                    item.setIsPlanFinish(true);
                }

                // Clears the previous day's done mark, so the plan can be recorded again today
                // through onCreateView.
                item.setTodayDone(false);

                // One-time plans are not moved. They are notified below only when their stored
                // next time already falls within today.
                if(item.getRecyleType()==ConstantValue.ReclycleType.ONCE.ordinal()){
                  Log.d("once plan","Do nothing,it's over!");
                }else
                if(item.getRecyleType()==ConstantValue.ReclycleType.DAYLY.ordinal()){//每日

                    if (item.isPlanFinish() == false && item.getNextTime() < daybegin) {//小于今天时间开始
                        Log.d("sportPlanReset", "dayly_handle:"+item.getPlanDetail());
                        // A daily reminder from an earlier day moves to today at the same local time
                        // of day; (nextTime + offset) % 86400000 is its offset from local midnight.
                        long newTime = c.getTimeInMillis() - (c.getTimeInMillis() + offset) % ConstantValue.dayInMills + (item.getNextTime() + offset) % ConstantValue.dayInMills;
                        // Example with offset 0: a next time of 08:00 two days ago keeps its
                        // 28,800,000 ms past midnight and becomes today's midnight plus
                        // 28,800,000, which is 08:00 today.
                        Log.d("dayly_nexttime",":"+newTime);
                        item.setNextTime(newTime);
                    }

                }else if(item.getRecyleType()==ConstantValue.ReclycleType.WEEKLY.ordinal() ){
                    Log.d("sportPlanReset", "weekly_handle");

                    if (item.isPlanFinish() == false && item.getNextTime() < daybegin) {
                        // Weekly reminders keep their offset within a 604,800,000 ms (7-day) block
                        // counted from the epoch. The epoch began on a Thursday, so blocks start
                        // Thursday 00:00 local time, and the new time can fall earlier than now within
                        // the current block.
                        long newTime = c.getTimeInMillis() - (c.getTimeInMillis() + offset) % ConstantValue.weekInMills + (item.getNextTime() + offset) % ConstantValue.weekInMills;
                        Log.d("weekly_nexttime",":"+newTime);
                        item.setNextTime(newTime);
                    }


                }


                // Notifies only unfinished plans with notification on whose next time lies
                // strictly between daybegin and dayend, so a time exactly at local midnight gets
                // no notification.
                if (item.isPlanFinish() == false && item.getNextTime() > daybegin  && item.getNextTime() < dayend && item.isNotify()) {
                    Utils.createSportNotification(getActivity().getApplicationContext(),item);

                }

            }

        }

        // Every valid plan is written back, changed or not, including the new next times and
        // cleared done marks.
        tableSportTimePlan.update(planList);
    }
}

/*
 * Models one user's profile and app settings and moves it between three forms: a private
 * SharedPreferences file named "UserInfo", JSON, and this object. save() writes a subset of the
 * fields, and load() rebuilds a new object from the same keys, filling in its own defaults where a
 * key is absent. allClear() resets fields and then calls save(). toJSONObject() and the two
 * fromJSON methods share lower-case keys for the core profile fields, and fromJSONObjectDecode()
 * also URL-decodes text. isValid() and isLocationKnown() check the values held.
 */
package com.callevex.replaymstrot.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements Serializable
{
    /**
     * Starts at -1, so isValid() stays false until a positive id is assigned; load() uses the same
     * -1 default.
     */
    public int UserId = -1;
    public String  ImageUrl = " ";
    public String ChatImageUrl = " ";
    public String NickName = " ";
    public int Sex = 0;
    public int Age = 0;
    public int CallHeart;
    public int Local;
    public String FlagCode = "zz";
    public String National;
    public int VideoState = 1;
    /**
     * -1 means undecided; load() turns a stored or absent -1 into 0 or 1 based on Sex.
     */
    public int VideoTollFreeState = -1;
    public String Job = " ";
    public String Motto = " ";
    public String Login;
    public String RankPoint;
    public int Coin;
    public int Heart;
    public int VipLevel;
    public long VipLevelDate;
    public int Category;

    public int Notification;
    public int Notification_push;
    public int NotiSound;
    public int NotiVibration;
    public int PostCommentNoti;
    public String Local1 = "";
    public String Latitude;
    public String Longitude;
    public String Version = "";
    public int Vip;
    public int Confirm;
    public String Distance;
    public int FriendStatus;
    public boolean NewUser = false;
    public int Recommend_cnt = 0;
    public String SignupType;
    public String Pay_type;
    public String Reg_time;

    public UserInfo()
    {

    }

    public UserInfo UserInfo;

    /**
     * Sets only the twelve listed fields; the rest keep their initializers, for example
     * VideoTollFreeState -1 and ChatImageUrl as a single space.
     */
    public UserInfo(int userId, String ImageUrl, String NickName, int Sex, int Age, String Motto, int CallHeart, int Local, String FlagCode, int VideoState, int VipLevel, String Job)
    {


        this.UserId = userId;
        this.ImageUrl = ImageUrl;
        this.NickName = NickName;
        this.Sex = Sex;
        this.Age = Age;
        this.Motto = Motto;
        this.CallHeart = CallHeart;
        this.Local = Local;
        this.FlagCode = FlagCode;
        this.VideoState = VideoState;
        this.VipLevel = VipLevel;
        this.Job = Job;
    }

    /**
     * Refund 0 and Sms 1 match the defaults load() uses for these keys.
     */
    public int Refund = 0;
    public int Sms = 1;
    public String Like;

    public String Lotto_cnt;

    /**
     * Key names must match load() exactly, including the lower-case "recommend_cnt", or values
     * will not come back. ImageUrl, ChatImageUrl, National, Login, RankPoint, VipLevelDate,
     * Category, Vip, Confirm, Distance, FriendStatus and Reg_time are not written. commit() writes
     * synchronously before save() returns.
     */
    public void save(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt("UserId", UserId);
        edit.putString("NickName", NickName);
        edit.putInt("Sex", Sex);
        edit.putInt("Age", Age);
        edit.putInt("CallHeart", CallHeart);
        edit.putInt("Local", Local);
        edit.putString("FlagCode", FlagCode);
        edit.putString("Motto", Motto);
        edit.putString("Job", Job);
        edit.putInt("VideoState", VideoState);
        edit.putInt("VideoTollFreeState", VideoTollFreeState);
        edit.putInt("Coin", Coin);
        edit.putInt("Heart", Heart);
        edit.putInt("VipLevel", VipLevel);
        edit.putInt("Notification", Notification);
        edit.putInt("Notification_push", Notification_push);
        edit.putInt("NotiSound", NotiSound);
        edit.putInt("NotiVibration", NotiVibration);
        edit.putInt("PostCommentNoti", PostCommentNoti);
        edit.putString("Local1", Local1);
        edit.putString("Latitude", Latitude);
        edit.putString("Longitude", Longitude);
        edit.putInt("ChatStatus", ChatStatus);
        edit.putString("Version", Version);
        edit.putBoolean("NewUser", NewUser);
        edit.putInt("recommend_cnt", Recommend_cnt);
        edit.putString("SignupType", SignupType);
        edit.putString("Pay_type", Pay_type);
        edit.putString("Like", Like);
        edit.putInt("Refund", Refund);
        edit.putInt("Sms", Sms);
        edit.putString("Lotto_cnt", Lotto_cnt);
        edit.commit();

    }


    /**
     * Builds a new object from the saved keys. Absent keys take load()'s defaults, which differ
     * from the field initializers in places: Sex and Age become -1, and FlagCode and VideoState
     * become "" and 0 instead of "zz" and 1. Fields that save() never writes keep their
     * initializers.
     */
    public static UserInfo load(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);

        UserInfo info = null;
        if(pref != null)
        {
            info = new UserInfo();
            info.UserId = pref.getInt("UserId", -1);
            info.NickName = pref.getString("NickName", "");
            info.Sex = pref.getInt("Sex", -1);
            info.Age = pref.getInt("Age", -1);
            info.CallHeart = pref.getInt("CallHeart", 0);
            info.Local = pref.getInt("Local", 0);
            info.FlagCode = pref.getString("FlagCode", "");
            info.Motto = pref.getString("Motto", "");
            info.Job = pref.getString("Job", "");
            info.VideoState = pref.getInt("VideoState", 0);
            info.VideoTollFreeState =  pref.getInt("VideoTollFreeState", -1);
            // Example: on a first run nothing is stored, so Sex is -1 and VideoTollFreeState
            // becomes 1; only a stored Sex of 1 gives 0.
            if(info.VideoTollFreeState == -1)
            {
                // 저장된 무료 상태가 없으면 성별에 따라 기본값을 정한다.
                if(info.Sex == 1)
                    info.VideoTollFreeState = 0;
                else
                    info.VideoTollFreeState = 1;
            }
            info.Coin = pref.getInt("Coin", 0);
            info.Heart = pref.getInt("Heart", 0);
            info.VipLevel = pref.getInt("VipLevel", 0);

            info.Notification = pref.getInt("Notification", 1);
            info.Notification_push = pref.getInt("Notification_push", 1);
            info.NotiSound = pref.getInt("NotiSound", 1);
            info.NotiVibration = pref.getInt("NotiVibration", 1);
            info.PostCommentNoti = pref.getInt("PostCommentNoti", 1);
            info.Local1 = pref.getString("Local1", "");
            info.Latitude = pref.getString("Latitude", "");
            info.Longitude = pref.getString("Longitude", "");
            info.ChatStatus = pref.getInt("ChatStatus", 0);
            info.Version = pref.getString("Version", "");
            info.NewUser = pref.getBoolean("NewUser", false);
            info.Recommend_cnt = pref.getInt("recommend_cnt", 0);
            info.SignupType = pref.getString("SignupType", "");
            info.Pay_type = pref.getString("Pay_type", "");
            info.Like = pref.getString("Like", "");
            info.Refund = pref.getInt("Refund", 0);
            info.Sms = pref.getInt("Sms", 1);
            // Defaults to "5", the same value allClear() writes.
            info.Lotto_cnt = pref.getString("Lotto_cnt", "5");

        }

        return info;
    }


    /**
     * True only for a positive id, so the initializer's and load()'s -1 and allClear()'s 0 both
     * count as invalid.
     */
    public boolean isValid()
    {
        if(UserId > 0)
            return true;
        else
            return false;
    }

    /**
     * The first twelve keys match what fromJSONObject() reads, so those fields survive a round
     * trip. Local1, Latitude and Longitude go out under capitalised keys that neither fromJSON
     * method reads. Returns null if any put throws JSONException.
     */
    public JSONObject toJSONObject()
    {
        JSONObject json = new JSONObject();
        try{
            json.put("id", UserId);
            json.put("userimage", ImageUrl);
            json.put("nickname", NickName);
            json.put("sex", Sex);
            json.put("age", Age);
            json.put("motto", Motto);
            json.put("callheart", CallHeart);
            json.put("local", Local);
            json.put("flagcode", FlagCode);
            json.put("videostate", VideoState);
            json.put("viplevel", VipLevel);
            json.put("job", Job);
            json.put("Local1", Local1);
            json.put("Latitude", Latitude);
            json.put("Longitude", Longitude);
        }catch(JSONException e)
        {
            return null;
        }
        return json;
    }


    /**
     * id, userimage, nickname, sex and age are required; if any is missing or not convertible, the
     * JSONException is caught and null is returned. Other keys are optional and default to "" or
     * 0, except flagcode, which defaults to "zz", and videostate, which defaults to 1. A null json
     * throws NullPointerException, which is not caught.
     */
    public static UserInfo fromJSONObject(JSONObject json)
    {

        try {
            int id = json.getInt("id");

            String image = json.getString("userimage");
            String nickname = json.getString("nickname");


            int sex = json.getInt("sex");
            int age = json.getInt("age");
            String motto = json.has("motto") ? json.getString("motto"):"";
            int callheart = json.has("callheart") ? json.getInt("callheart"):0;
            int local = json.has("local") ? json.getInt("local"):0;
            String flagcode = json.has("flagcode") ? json.getString("flagcode"):"zz";
            int videostate = json.has("videostate") ? json.getInt("videostate"):1;
            int viplevel = json.has("viplevel") ? json.getInt("viplevel"):0;
            String job = json.has("job") ? json.getString("job"):"";

            return new UserInfo(id, image, nickname, sex, age, motto, callheart, local, flagcode, videostate, viplevel, job);


        } catch (JSONException e) {
        }

        return null;
    }


    /**
     * Uses the same parsing and defaults as fromJSONObject(), then URL-decodes nickname, and motto
     * when non-empty, as UTF-8; for example "a+b%21" becomes "a b!".
     */
    public static UserInfo fromJSONObjectDecode(JSONObject json)
    {

        try {
            int id = json.getInt("id");

            String image = json.getString("userimage");
            String nickname = json.getString("nickname");

            int sex = json.getInt("sex");
            int age = json.getInt("age");
            String motto = json.has("motto") ? json.getString("motto"):"";
            int callheart = json.has("callheart") ? json.getInt("callheart"):0;
            int local = json.has("local") ? json.getInt("local"):0;
            String flagcode = json.has("flagcode") ? json.getString("flagcode"):"zz";
            int videostate = json.has("videostate") ? json.getInt("videostate"):1;
            int viplevel = json.has("viplevel") ? json.getInt("viplevel"):0;
            String job = json.has("job") ? json.getString("job"):"";

            // A decode failure is swallowed. If nickname fails, both stay raw; if only motto
            // fails, nickname is already decoded and motto stays raw.
            try{
                nickname = URLDecoder.decode(nickname, "utf-8");
                if(!"".equals(motto))
                {
                    motto = URLDecoder.decode(motto, "utf-8");
                }
            }catch(Exception e)
            {
            }

            return new UserInfo(id, image, nickname, sex, age, motto, callheart, local, flagcode, videostate, viplevel, job);


        } catch (JSONException e) {
        }

        return null;
    }

    /**
     * UserId becomes 0, so isValid() turns false. VideoTollFreeState is not reset, so its current
     * value is saved again, and the cleared ImageUrl, National, Login and RankPoint change only in
     * memory because save() skips them. FlagCode becomes "" rather than the initializer's "zz".
     */
    public void allClear(Context context)
    {
        UserId = 0;
        ImageUrl = "";
        NickName = "";
        Sex = 0;
        Age = 0;
        CallHeart = 0;
        Local = 0;
        FlagCode = "";
        National = "";
        VideoState = 1;
        Job = "";
        Motto = "";
        Login = "";
        RankPoint = "";
        Coin = 0;
        Heart = 0;
        VipLevel = 0;
        Notification = 1;
        Notification_push = 1;
        NotiSound = 1;
        NotiVibration = 1;
        PostCommentNoti = 1;
        Local1 = "";
        Latitude = "";
        Longitude = "";
        ChatStatus = 0;
        NewUser = false;
        SignupType = "";
        Like = "";
        Refund = 0;
        Sms = 1;
        Lotto_cnt = "5";

        save(context);
    }
    /**
     * Both values must hold numeric text; "" (load()'s default), null or other text counts as
     * unknown. A coordinate within 1.0 of zero on either axis counts as unknown too.
     */
    public boolean isLocationKnown() {
        try {
            // Example: "37.5" and "127.0" give true, and so do "-33.9" and "151.2" because of
            // Math.abs; "37.5" with "0.4" gives false.
            if (Math.abs(Double.parseDouble(Latitude)) > 1.0 && Math.abs(Double.parseDouble(Longitude)) > 1.0)
                return true;
            else
                return false;
        } catch (NullPointerException | NumberFormatException e) {
            return false;
        }
    }

    /**
     * Saved under "ChatStatus", loaded with default 0, and reset to 0 by allClear().
     */
    public int ChatStatus;
}

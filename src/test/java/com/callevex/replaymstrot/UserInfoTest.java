package com.callevex.replaymstrot;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.callevex.replaymstrot.data.UserInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void saveThenLoadThroughThePreferences() {
        UserInfo user = new UserInfo(7, "img", "홍길동", 1, 30, "motto", 2, 3, "kr", 0, 4, "job");
        user.Latitude = "37.5";
        user.Longitude = "127.0";
        user.save(context);

        UserInfo loaded = ((ApplicationSetting) context).getMe();
        assertEquals(7, loaded.UserId);
        assertEquals("홍길동", loaded.NickName);
        assertEquals("kr", loaded.FlagCode);
        assertTrue(loaded.isValid());
        assertTrue(loaded.isLocationKnown());

        user.Latitude = "-33.9";
        user.Longitude = "-70.6";
        assertTrue(user.isLocationKnown());
    }

    @Test
    public void loadWithNothingStoredGivesItsDefaults() {
        UserInfo loaded = UserInfo.load(context);
        assertEquals(-1, loaded.UserId);
        assertEquals(-1, loaded.Sex);
        assertEquals("", loaded.FlagCode);
        assertEquals(0, loaded.VideoState);
        assertEquals(1, loaded.VideoTollFreeState);
        assertEquals("5", loaded.Lotto_cnt);
        assertFalse(loaded.isValid());
        assertFalse(loaded.isLocationKnown());
    }

    @Test
    public void jsonRoundTripAndTheDecodingVariant() throws Exception {
        JSONObject json = new UserInfo(9, "img", "%ED%99%8D+a", 2, 41, "m%20o", 0, 1, "jp", 1, 2, "j").toJSONObject();
        UserInfo back = UserInfo.fromJSONObject(json);
        assertEquals(9, back.UserId);
        assertEquals("%ED%99%8D+a", back.NickName);
        assertEquals("jp", back.FlagCode);

        UserInfo decoded = UserInfo.fromJSONObjectDecode(json);
        assertEquals("홍 a", decoded.NickName);
        assertEquals("m o", decoded.Motto);
    }

    @Test
    public void jsonWithoutARequiredKeyGivesNullAndOptionalKeysTheirDefaults() throws Exception {
        JSONObject json = new JSONObject().put("id", 1).put("userimage", "i").put("nickname", "n").put("age", 3);
        assertNull(UserInfo.fromJSONObject(json));

        UserInfo user = UserInfo.fromJSONObject(json.put("sex", 1));
        assertEquals("zz", user.FlagCode);
        assertEquals(1, user.VideoState);
    }

    @Test
    public void allClearStoresAnInvalidUser() {
        UserInfo user = new UserInfo(7, "img", "n", 1, 30, "m", 0, 0, "kr", 1, 0, "j");
        user.allClear(context);
        assertEquals(0, UserInfo.load(context).UserId);
        assertFalse(UserInfo.load(context).isValid());
    }
}

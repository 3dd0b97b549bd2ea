/*
 * Declares the game server's HTTP calls as a Retrofit interface. Every call is a GET whose
 * arguments travel as query parameters, and each method returns its parsed body directly, so it
 * blocks and belongs in ApiTask.doInBackground on a worker thread. Most replies come wrapped in
 * BaseModel, whose result code ApiZalroTroTask checks. Calls that take U_ID_PARAM expect a
 * signature that ApiZalroTroTask.generateUID builds over the same values the call sends.
 */
package com.zalrotro.schoolboy.api;

import com.zalrotro.schoolboy.model.SBBonus;
import com.zalrotro.schoolboy.model.SBConfig;
import com.zalrotro.schoolboy.model.SBRate;
import com.zalrotro.schoolboy.model.SBRules;
import com.zalrotro.schoolboy.model.SBStore;

import retrofit.http.GET;
import retrofit.http.Query;

public interface Api {
    /**
     * Query name for the signature that ApiZalroTroTask.generateUID builds. It is shared so that
     * every signed call sends it under the same key.
     */
    String U_ID_PARAM = "u_id";

    /**
     * Sends device and timezone details unsigned; the AuthModel in the reply holds only a message.
     */
    @GET("/auth")
    BaseModel<AuthModel> auth(
            @Query("device_model") final String deviceModel,
            @Query("device_model_name") final String deviceModelName,
            @Query("device_name") final String deviceName,
            @Query("device_os") final String deviceOs,
            @Query("platform") final String platform,
            @Query("timezone") final String timezone,
            @Query("timezone_offset") final String timezoneOffset);

    @GET("/bonus")
    BaseModel<SBBonus> bonus();

    /**
     * The u_id value must be signed over the same friend id that is sent, or it will not match the
     * request.
     */
    @GET("/call_friend")
    BaseModel<Object> callFriend(
            @Query("friend_id") final String friendId,
            @Query(U_ID_PARAM) final String uid);

    /**
     * SBRules comes back bare, with no BaseModel envelope and no result code, so this call does
     * not fit ApiZalroTroTask.
     */
    @GET("/dic")
    SBRules dic();

    /**
     * Stars go out as text, and FeedbackTask always passes level 0, signing the stars together
     * with its message.
     */
    @GET("/feedback")
    BaseModel<Object> feedback(
            @Query("stars") String stars,
            @Query("level") int level,
            @Query(U_ID_PARAM) final String uid);

    @GET("/gcm_token")
    BaseModel<Object> gcmToken(@Query("gcm_token") String token);

    @GET("/config")
    BaseModel<SBConfig> getConfig();

    @GET("/rating")
    BaseModel<RatingModel> getRating(
            @Query(U_ID_PARAM) final String uid);

    @GET("/iap")
    BaseModel<Object> iap(
            @Query("product_id") String productId,
            @Query("purchase_token") String purchaseToken,
            @Query("level") int level,
            @Query("coins") long coins);

    @GET("/name")
    BaseModel<Object> name(
            @Query("name") final String name,
            @Query(U_ID_PARAM) final String uid);

    /**
     * The query keys differ from the parameter names: rub is sent as money_regular, coins as
     * money_premium and girl as item_partner; this call carries no u_id.
     */
    @GET("/progress")
    BaseModel<Object> progress(
            @Query("level") int level,
            @Query("money_regular") long rub,
            @Query("money_premium") long coins,
            @Query("steps") long steps,
            @Query("item_device") String device,
            @Query("item_transport") String transport,
            @Query("item_impress") String impress,
            @Query("item_partner") String girl,
            @Query("business") String business);

    @GET("/push_open")
    BaseModel<Object> pushOpen(@Query("push_id") String pushId);

    @GET("/rate")
    BaseModel<SBRate> rate(@Query(U_ID_PARAM) final String uid);

    @GET("/share_make")
    BaseModel<Object> share(
            @Query("level") int level,
            @Query("vk_user_id") String userId,
            @Query("share_type") String shareType,
            @Query("post_id") int postId);

    /**
     * currType is sent as mode, spendStr as spend_id and spendValue as coins.
     */
    @GET("/spend")
    BaseModel<Object> spend(
            @Query("level") int level,
            @Query("mode") String currType,
            @Query("spend_id") String spendStr,
            @Query("coins") long spendValue);

    @GET("/store")
    BaseModel<SBStore> store();

    /**
     * Here uid is an integer sent under the key "uid", a different value from the signed "u_id"
     * string the other calls send.
     */
    @GET("/vk_auth")
    BaseModel<Object> vkAuth(
            @Query("uid") final int uid,
            @Query("email") final String email,
            @Query("access_token") final String accessToken,
            @Query("first_name") final String firstName,
            @Query("last_name") final String lastName,
            @Query("sex") final String sex,
            @Query("photo_50") final String photo50,
            @Query("photo_100") final String photo100,
            @Query("photo_200") final String photo200);

    @GET("/vk_join_group")
    BaseModel<Object> vkGroup();
}

/*
 * Shared Retrofit client for the backend at Constant.BASE_URL, decoding JSON with Gson into RxJava
 * Observables. Each public method builds a call through CommService and passes it to toSubscribe.
 * toSubscribe runs the network work on the io scheduler and delivers the result to the given
 * HttpSubscriber on the Android main thread. A request is sent as soon as its method is called.
 */
package com.dorsaza.eproject.https.comm;

import android.os.Handler;
import android.os.Looper;

import com.dorsaza.eproject.bean.AuthBean;
import com.dorsaza.eproject.bean.NETData;
import com.dorsaza.eproject.bean.UploadBean;
import com.dorsaza.eproject.https.HttpSubscriber;
import com.dorsaza.eproject.utils.Constant;

import java.io.File;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class CommRequestApi {

    interface CommService {

        @FormUrlEncoded
        @POST("card/apply")
        Observable<NETData> applyCard(@Field("auditType") int auditType, @Field("imgUrl1") String imgUrl_1,
                                      @Field("imgUrl2") String imgUrl_2);

        @POST("file/upload")
        Observable<UploadBean> uploadImage(@Body RequestBody file);

        @FormUrlEncoded
        @POST("member/authenticate")
        Observable<AuthBean> authenticateMem(@Field("name") String name, @Field("idCard") String idCard);
    }

    private static CommRequestApi instance;

    private final CommService service;
    /**
     * Scheduler that posts each task to a main-looper Handler, so observeOn hands HttpSubscriber's
     * callbacks and its dialog dismissal to the UI thread.
     */
    private final Scheduler mainThread = Schedulers.from(new Handler(Looper.getMainLooper())::post);

    private CommRequestApi() {
        service = new Retrofit.Builder()
                .baseUrl(Constant.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build()
                .create(CommService.class);
    }

    /**
     * Builds the client lazily on first use. synchronized prevents two threads from each creating
     * one.
     */
    public static synchronized CommRequestApi getInstance() {
        if (instance == null) {
            instance = new CommRequestApi();
        }
        return instance;
    }

    public void applyCard(int auditType, String imgUrl_1, String imgUrl_2, HttpSubscriber<NETData> subscriber) {
        toSubscribe(service.applyCard(auditType, imgUrl_1, imgUrl_2), subscriber);
    }

    public void uploadImage(File file, HttpSubscriber<UploadBean> subscriber) {
        // The file travels as a raw body typed image/jpeg, not multipart, whatever its actual
        // format.
        toSubscribe(service.uploadImage(RequestBody.create(MediaType.get("image/jpeg"), file)), subscriber);
    }

    public void authenticateMem(String name, String idCard, HttpSubscriber<AuthBean> subscriber) {
        toSubscribe(service.authenticateMem(name, idCard), subscriber);
    }

    private <T> void toSubscribe(Observable<T> observable, HttpSubscriber<T> subscriber) {
        observable.subscribeOn(Schedulers.io()).observeOn(mainThread).subscribe(subscriber);
    }
}

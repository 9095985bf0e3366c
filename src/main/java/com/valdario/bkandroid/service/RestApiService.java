/*
 * Declares the HTTP endpoints the app calls. Retrofit builds the implementation, which the
 * repositories obtain from RetrofitInstance.getApiServiceBK(). Each method returns an unstarted
 * Call that the caller must enqueue or execute. Except for login, every method takes the
 * Authorization header value from the caller and asks for JSON through the Accept header. Lists,
 * searches and details use GET, inserts POST form fields, updates PATCH form fields with the
 * record id in the path, and deletes send only the id.
 */
package com.valdario.bkandroid.service;

import com.valdario.bkandroid.model.AnyInsertUpdateDelete;
import com.valdario.bkandroid.model.HomeSummary;
import com.valdario.bkandroid.model.HomeWrapper;
import com.valdario.bkandroid.model.KejadianSiswaWrapper;
import com.valdario.bkandroid.model.KejadianWrapper;
import com.valdario.bkandroid.model.LoginWrapper;
import com.valdario.bkandroid.model.Logout;
import com.valdario.bkandroid.model.PengaturanWrapper;
import com.valdario.bkandroid.model.ReceiverIdWrapper;
import com.valdario.bkandroid.model.SiswaKejadianDropdownWrapper;
import com.valdario.bkandroid.model.SiswaWrapper;
import com.valdario.bkandroid.model.SkorSiswaDetailWrapper;
import com.valdario.bkandroid.model.SkorSiswaWrapper;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Paths have no leading slash, so Retrofit resolves them relative to the base URL the instance was
 * built with rather than to the host root.
 */
public interface RestApiService {

    //Auth Authorization
    @FormUrlEncoded
    @POST("login")
    Call<LoginWrapper> loginUser(@Field("email") String email, @Field("password") String password);

    /**
     * Logout sends no body, only the token in the Authorization header.
     */
    @Headers("Accept: application/json")
    @POST("logout")
    Call<Logout> logoutUser(@Header("Authorization") String authToken);

    /**
     * Sends the student id as the text form field idsiswa together with the token. A form-encoded
     * request needs at least one field, and this one supplies it.
     */
    @Headers("Accept: application/json")
    @FormUrlEncoded
    @POST("getreceiverid")
    Call<ReceiverIdWrapper> GetReceiverId(@Header("Authorization") String authToken, @Field("idsiswa") String idsiswa);

    //User Authorization
    @Headers("Accept: application/json")
    @FormUrlEncoded
    @POST("update_password")
    Call<AnyInsertUpdateDelete> UpdatePassword(@Header("Authorization") String authToken,
                                                  @Field("cur_pass") String cur_pass,
                                                  @Field("new_pass") String new_pass,
                                                  @Field("new_pass_c") String new_pass_c);

    //Siswa API
    @Headers("Accept: application/json")
    @GET("siswa")
    Call<SiswaWrapper> ShowSiswaList(@Header("Authorization") String authToken);

    //Skor Siswa API
    @Headers("Accept: application/json")
    @GET("skor_siswa")
    Call<SkorSiswaWrapper> SkorSiswaList(@Header("Authorization") String authToken);

    /**
     * Retrofit URL-encodes the keyword into the query string, e.g. "x y" becomes
     * skor_siswa/cari?kata_kunci=x%20y. SkorSiswaRepository calls this only with a non-null
     * keyword and uses SkorSiswaList otherwise.
     */
    @Headers("Accept: application/json")
    @GET("skor_siswa/cari")
    Call<SkorSiswaWrapper> SkorSiswaCariList(@Header("Authorization") String authToken, @Query("kata_kunci") String kata_kunci);

    //Skor Siswa Detail API
    @Headers("Accept: application/json")
    @GET("skor_siswa/{id}/detail")
    Call<SkorSiswaDetailWrapper> SkorSiswaDetailList(@Header("Authorization") String authToken, @Path("id") Integer id);

    //Kejadian Siswa API
    @Headers("Accept: application/json")
    @GET("kejadian_siswa")
    Call<KejadianSiswaWrapper> KejadianSiswaList(@Header("Authorization") String authToken);

    /**
     * Uses the same keyword search parameter as skor_siswa/cari, but the result is read as
     * KejadianSiswaWrapper.
     */
    @Headers("Accept: application/json")
    @GET("kejadian_siswa/cari")
    Call<KejadianSiswaWrapper> KejadianSiswaCariList(@Header("Authorization") String authToken, @Query("kata_kunci") String kata_kunci);

    /**
     * Date and time travel as separate strings exactly as passed, and nothing here checks their
     * format, so the caller must build values the server accepts.
     */
    @Headers("Accept: application/json")
    @FormUrlEncoded
    @POST("kejadian_siswa")
    Call<AnyInsertUpdateDelete> KejadianSiswaInsert(@Header("Authorization") String authToken,
                                                        @Field("id_siswa") String id_siswa,
                                                        @Field("id_kejadian") String id_kejadian,
                                                        @Field("tanggal_kejadian") String tanggal_kejadian,
                                                            @Field("jam_kejadian") String jam_kejadian);

    /**
     * Sends the same four form fields as the insert, with the record id placed in the path, e.g.
     * id 7 gives PATCH kejadian_siswa/7.
     */
    @Headers("Accept: application/json")
    @FormUrlEncoded
    @PATCH("kejadian_siswa/{id}")
    Call<AnyInsertUpdateDelete> KejadianSiswaUpdate(@Header("Authorization") String authToken,
                                                        @Field("id_siswa") String id_siswa,
                                                        @Field("id_kejadian") String id_kejadian,
                                                            @Field("tanggal_kejadian") String tanggal_kejadian,
                                                                @Field("jam_kejadian") String jam_kejadian,
                                                                @Path("id") Integer id);

    /**
     * Sends a DELETE with no body, where only the path id identifies the row.
     */
    @Headers("Accept: application/json")
    @DELETE("kejadian_siswa/{id}")
    Call<AnyInsertUpdateDelete> KejadianSiswaDelete(@Header("Authorization") String authToken, @Path("id") Integer id);

    //Kejadian API
    @Headers("Accept: application/json")
    @GET("kejadian")
    Call<KejadianWrapper> KejadianList(@Header("Authorization") String authToken);

    /**
     * Runs a keyword search over kejadian with the same kata_kunci query parameter as the other
     * searches.
     */
    @Headers("Accept: application/json")
    @GET("kejadian/cari")
    Call<KejadianWrapper> KejadianCariList(@Header("Authorization") String authToken, @Query("kata_kunci") String kata_kunci);

    /**
     * poin_kejadian is an Integer field, which Retrofit writes as decimal text, e.g. 10 becomes
     * poin_kejadian=10 in the form body.
     */
    @Headers("Accept: application/json")
    @FormUrlEncoded
    @POST("kejadian")
    Call<AnyInsertUpdateDelete> KejadianInsert(@Header("Authorization") String authToken,
                                                   @Field("nama_kejadian") String nama_kejadian,
                                                   @Field("poin_kejadian") Integer poin_kejadian,
                                                   @Field("tipe_kejadian") String tipe_kejadian);

    /**
     * Takes the same three fields as KejadianInsert, plus the record id in the path.
     */
    @Headers("Accept: application/json")
    @FormUrlEncoded
    @PATCH("kejadian/{id}")
    Call<AnyInsertUpdateDelete> KejadianUpdate(@Header("Authorization") String authToken,
                                            @Field("nama_kejadian") String nama_kejadian,
                                            @Field("poin_kejadian") Integer poin_kejadian,
                                            @Field("tipe_kejadian") String tipe_kejadian,
                                            @Path("id") Integer id);

    /**
     * Identifies the record to delete only through the path id, e.g. id 3 gives DELETE kejadian/3.
     */
    @Headers("Accept: application/json")
    @DELETE("kejadian/{id}")
    Call<AnyInsertUpdateDelete> KejadianDelete(@Header("Authorization") String authToken, @Path("id") Integer id);

    //Siswa Kejadian Dropdown API
    @Headers("Accept: application/json")
    @GET("siswa_kejadian_dropdown")
    Call<SiswaKejadianDropdownWrapper> ShowSiswaKejadianDropdownList(@Header("Authorization") String authToken);

    //Pengaturan API (Setting)
    @Headers("Accept: application/json")
    @GET("show_pengaturan")
    Call<PengaturanWrapper> ShowPengaturanList(@Header("Authorization") String authToken);

    //BK HOME API
    @Headers("Accept: application/json")
    @GET("home")
    Call<HomeWrapper> SummaryHomeOrtu(@Header("Authorization") String authToken);

    /**
     * This and SummaryHomeOrtu request the same home path and differ only in the type the JSON
     * body is converted into, so the caller decides which shape the response is parsed as.
     */
    @Headers("Accept: application/json")
    @GET("home")
    Call<HomeSummary> SummaryHome(@Header("Authorization") String authToken);

}

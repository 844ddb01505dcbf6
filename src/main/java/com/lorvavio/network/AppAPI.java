/*
 * Declares the app's Retrofit REST endpoints as asynchronous calls. Each method returns void and
 * hands the parsed response body to its Callback argument. The feed lists (latest, popular,
 * featured videos, popular videos) and the comments list take a page number and come back wrapped
 * in SillyEndlessResponse. Tracks, videos, artists and comments are addressed by an id placed in
 * the URL path. Like, dislike and posting a comment send form-encoded POST bodies.
 */
package com.lorvavio.network;

import com.lorvavio.model.Artist;
import com.lorvavio.model.Comment;
import com.lorvavio.model.FullTrackDetail;
import com.lorvavio.model.Track;
import com.lorvavio.model.responses.InitResponse;
import com.lorvavio.model.responses.SearchResponse;
import com.lorvavio.model.responses.SillyEndlessResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface AppAPI {
    @GET("/home")
    public void initPage(Callback<InitResponse> callback);

    @GET("/search")
    public void doSearch(@Query("query") String callback, Callback<SearchResponse> stringCallback);

    @GET("/latest-tracks")
    public void getLatests(@Query("page") int page, Callback<SillyEndlessResponse<Track>> callback);

    @GET("/popular-tracks")
    public void getPopularTracks(@Query("page") int page, Callback<SillyEndlessResponse<Track>> callback);

    @GET("/featured-videos")
    public void getLatestsVids(@Query("page") int page, Callback<SillyEndlessResponse<Track>> callback);

    @GET("/popular-videos")
    public void getPopularVideos(@Query("page") int page, Callback<SillyEndlessResponse<Track>> callback);

    @GET("/artists/{aid}")
    public void getArtistInfo(@Path("aid") String aid, Callback<Artist> callback);

    @GET("/nodes/{nid}/comments")
    public void getSongComments(@Path("nid") String nid,@Query("page") int page, Callback<SillyEndlessResponse<Comment>> callback);

    @GET("/tracks/{nid}")
    public void getSongStats(@Path("nid") String nid, Callback<FullTrackDetail> callback);

    @GET("/videos/{nid}")
    public void getVideoStats(@Path("nid") String nid, Callback<FullTrackDetail> callback);

    @FormUrlEncoded
    @POST("/like")
    public void doLikeSong(@Field("nid") String nid, Callback<FullTrackDetail> callback);

    @FormUrlEncoded
    @POST("/dislike")
    public void doDislikeSong(@Field("nid") String nid, Callback<FullTrackDetail> callback);

    @FormUrlEncoded
    @POST("/comments")
    public void postComment(@Field("nid") String nid,@Field("name") String username, @Field("body") String body, Callback<Comment.CommentResponse> callback);

}

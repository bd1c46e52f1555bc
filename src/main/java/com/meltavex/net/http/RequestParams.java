/*
 * Collects single-valued and multi-valued form fields for an HTTP request, plus upload and
 * download file paths and a listener. It turns the fields into a URL-encoded form entity, an
 * encoded query string, or a plain debug string. Each output is rebuilt from the two maps on every
 * call, so later changes to the maps show up the next time.
 */
package com.meltavex.net.http;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import com.meltavex.net.RequestListener;

/**
 * Http请求参数
 */
public class RequestParams {
	/**
	 * The charset used both for the form entity and for encodeParams.
	 */
	private static String DEFAULT_ENCODING = "UTF-8";
	/**
	 * ConcurrentHashMap rejects null keys and values, so every stored field has a non-null key and
	 * value.
	 */
	protected ConcurrentHashMap<String, String> textParams;
	protected ConcurrentHashMap<String,ArrayList<String>> multiValueParams;
	/**
	 * When this is non-empty, toHttpEntity returns null instead of a form entity.
	 */
	protected String uploadFile;
	protected String downloadFile;
	private RequestListener listener;
	
	public RequestParams() {
		init();
	}

	public String getDownloadFile() {
		return downloadFile;
	}

	private void init() {
		textParams = new ConcurrentHashMap<String, String>();
		multiValueParams = new ConcurrentHashMap<String,ArrayList<String>>();
	}

	
	public void setListener(RequestListener mListener) {
		this.listener = mListener;
	}
	
	public void setDownloadFile(String downloadFile) {
		this.downloadFile = downloadFile;
	}
	
	/**
	 * 仅在没有上传文件时生成表单实体，否则返回null
	 */
	public HttpEntity toHttpEntity() {
		HttpEntity entity = null;
		if (TextUtils.isEmpty(uploadFile)) {
			try {
				entity = new UrlEncodedFormEntity(buildNameValuePairs(),
						DEFAULT_ENCODING);
			} catch (UnsupportedEncodingException e) {
				// An encoding failure also leaves entity null, so callers get null both for this
				// failure and when a file is set for upload.
				e.printStackTrace();
			}
		} 
		return entity;
	}

	protected List<NameValuePair> buildNameValuePairs() {
		// Single-valued fields come first, then one pair per list element; map iteration order is
		// not insertion order, so field order within each group is unspecified.
		List<NameValuePair> nvps = new LinkedList<NameValuePair>();
		for (ConcurrentHashMap.Entry<String, String> entry : textParams.entrySet()) {
			nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		for(ConcurrentHashMap.Entry<String,ArrayList<String> > entry : multiValueParams.entrySet()) {
			ArrayList<String> values = entry.getValue();
			for (String s : values) {
				nvps.add(new BasicNameValuePair(entry.getKey(), s));
			}
		}
		return nvps;
	}

	protected String encodeParams() {
		return URLEncodedUtils.format(buildNameValuePairs(), DEFAULT_ENCODING);
	}

	@Override
	public String toString() {
		// Unlike encodeParams, values are written without URL encoding, and the two file paths are
		// included as uploadFile= and downloadFile= pairs.
		StringBuilder result = new StringBuilder();
		for (ConcurrentHashMap.Entry<String, String> entry : textParams.entrySet()) {
			if (result.length() > 0)
				result.append("&");
			result.append(entry.getKey());
			result.append("=");
			result.append(entry.getValue());
		}
		if (!TextUtils.isEmpty(uploadFile)) {
			if (result.length() > 0)
				result.append("&");
			result.append("uploadFile=" + uploadFile);
		}
		if (!TextUtils.isEmpty(downloadFile)) {
			if (result.length() > 0)
				result.append("&");
			result.append("downloadFile=" + downloadFile);
		}
		// Each list element becomes its own key=value pair, so a key tags holding [x, y] renders
		// as tags=x&tags=y.
		for(ConcurrentHashMap.Entry<String,ArrayList<String>> entry : multiValueParams.entrySet()) {
			if(result.length() > 0) {
				result.append("&");
			}
			ArrayList<String> values = entry.getValue();
			for(String s : values) {
				if(values.indexOf(s) != 0) {
					result.append("&");
				}
				result.append(entry.getKey());
				result.append("=");
				result.append(s);
			}
		}
		return result.toString();
	}
}

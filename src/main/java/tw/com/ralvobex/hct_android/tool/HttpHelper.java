/*
 * Runs one HTTP GET or POST off the UI thread and hands the body text to a listener. The caller
 * sets the listener, the method string and any parameters, then calls execute with the URL.
 * doInBackground picks the request path, and onPostExecute reports success for any non-null body
 * and failure otherwise. Every instance shares one static HttpClient, created by the first
 * constructor call.
 */
package tw.com.ralvobex.hct_android.tool;

import android.os.AsyncTask;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.util.EntityUtils;

public class HttpHelper extends AsyncTask<String, Void, String>{
	private String _resultString;
	/**
	 * Static, so the client built by MySSLSocketFactory is reused by all later instances.
	 */
	private static HttpClient _httpClient = null;
	private List<NameValuePair> _params;
	private String _method;
	HTTPResponseListener _responseListener;
	public HttpHelper()
	{
		if (_httpClient == null) {
			 _httpClient = MySSLSocketFactory.createMyHttpClient();
		}
	}
	public HttpHelper(String url, String method)
	{
		if (_httpClient == null) {
			 _httpClient = MySSLSocketFactory.createMyHttpClient();
		}
		this._method = method;
		_params = null;
	}
	 public void setHTTPResponseListener(HTTPResponseListener httpResponseListener)
	 {
	    this._responseListener = httpResponseListener;
	 }
	 public interface HTTPResponseListener {
		 public void getResponseSuccessfully(String responseString);
		 public void getResponseFailed();
	}
	@Override
	protected void onPreExecute() {
        super.onPreExecute();
    }
	/**
	 * Runs on the UI thread after doInBackground. Every error inside the request helpers ends as
	 * null, so a caught exception and a missing entity both reach getResponseFailed.
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);		
		if(result!=null){
			_responseListener.getResponseSuccessfully(result);
		}else{
			_responseListener.getResponseFailed();
		}
    }
	public void setParams(List<NameValuePair> incNameValuePairs)
	{
		this._params = incNameValuePairs;
	}
	public void setHTTPMethod(String method)
	{
		this._method = method;
	}
	@Override
	protected String doInBackground(String... strings) 
	{	
		// Only the first argument is read, and it is used as the target URL.
		String _urlString = strings[0];
		// The match is exact and case-sensitive: "post" sends a form body, "NUTF8" takes the body
		// as EntityUtils decodes it, and any other value takes the GET path that re-decodes the
		// text as UTF-8.
		if(_method.equals("post"))
		{
			_resultString = post_url_contents(_urlString , _params);
		}
		else if(_method.equals("NUTF8")){
			_resultString = get_url_contents(_urlString, _params,"NUTF8");
		}else{
			_resultString = get_url_contents(_urlString, _params);
		}
		return _resultString;
	}
	private String get_url_contents( String url, List<NameValuePair> params,String method) 
	{
		try {
			 HttpGet httpGet=null;
			 HttpResponse httpResponse = null;
			 HttpEntity resultEntity = null;
			 if(params != null && params.size() != 0)
			 {
				 // Parameters become a UTF-8 form-encoded query string, e.g. name=a b gives
				 // url?name=a+b.
				 url+= "?"+ URLEncodedUtils.format(params, "UTF-8");			
			 }
			 httpGet = new HttpGet(url);
			 httpResponse = _httpClient.execute(httpGet);
			 resultEntity = httpResponse.getEntity();
			 if (resultEntity != null)
			 {
				return EntityUtils.toString(resultEntity);
			 }
		    }catch (Exception e) 
		    	{
		    	    e.printStackTrace();
		        }		
		return null;
	}
	/**
	 * Sends the same request as the overload above, but the body text is turned back into its
	 * ISO-8859-1 bytes and read again as UTF-8, so UTF-8 bytes that were decoded under that
	 * charset come out as the intended characters.
	 */
	private String get_url_contents( String url, List<NameValuePair> params) 
	{
		try {
			 HttpGet httpGet=null;
			 HttpResponse httpResponse = null;
			 HttpEntity resultEntity = null;
			 if(params != null && params.size() != 0)
			 {
				 url+= "?"+ URLEncodedUtils.format(params, "UTF-8");			
			 }
			 httpGet = new HttpGet(url);
			 httpResponse = _httpClient.execute(httpGet);
			 resultEntity = httpResponse.getEntity();
			 if (resultEntity != null)
			 {
				// Re-decode the ISO-8859-1 text as UTF-8
				return new String(EntityUtils.toString(resultEntity).getBytes("ISO_8859_1"), "UTF-8");
			 }
		    }catch (Exception e) 
		    	{
		    	    e.printStackTrace();
		        }		
		return null;
	}
	 
	private String post_url_contents(String url, List<NameValuePair> params) 
	 {		 
		 try {
			 HttpPost httpPost = null;
			 HttpResponse httpResponse = null;
			 HttpEntity resultEntity = null;
		    	 httpPost = new HttpPost(url);
		    	
		    	 // With null or empty params, no request is sent and the method returns null, so
		    	 // the listener gets getResponseFailed.
		    	 if(params != null && params.size() > 0 )
			     {
		    		  UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(params, "UTF-8");
		    		  httpPost.setEntity(p_entity);
		    		  httpResponse = _httpClient.execute(httpPost); 
				      resultEntity = httpResponse.getEntity();
				      
				      if (resultEntity != null)
				      {	 
				         return EntityUtils.toString(resultEntity);
				      }
			     }			
			 }catch(Exception ex)
			 {
				 ex.printStackTrace();
			 }
			return null;
		 }
}

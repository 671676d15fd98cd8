package net.zalvovan.m.common;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
*
* <br/> http(s) 요청을 도와주는 클래스 
* <br/> 기본 http method 값은 POST,
* <br/> 기본 인코딩 값은 UTF-8 입니다.
* <br/> soTimeout과 connectionTimeout을 지정하지 않아도 값 기본 값이 있습니다.
* <br/> http method가 POST, GET 일 때 파라메터는 x-www-form-urlencoded로 인코딩 됩니다.
*
*/
public class HttpConnector
{
	/* 기본 SO TimeOut 값 */
	public static final int SO_TIMEOUT_DEFAULT = 3000;
	
	/* 기본 Connection TimeOut 값 */
	public static final int CONNECTION_TIMEOUT_DEFAULT = 3000;
	
	/* 기본 HTTP Method */
	public static final String METHOD_DEFAULT = "POST";
	
	/* 기본 Encoding 값 */
	public static final String ENCODING_DEFAULT = "UTF-8";
	
	/* URL 값 */
	protected String url;
	
	/* HTTP Method 값 */
	protected String method;
	
	/* Encoding 값 */
	protected String encoding;
	
	/*HTTP Request */
	protected HttpUriRequest request = null;
	
	/*SO TimeOUT */
	protected int soTimeout;
	
	/*Connection TimeOUT */
	protected int connectionTimeout;
	
	/* HTTP Header Fields 값 */
	protected Map<String, List<String>> headers;
	
	
	/**
	 *  <br/> 기본 method와 encoding으로 HttpConnector를 생성하는 생성자
	*
	* @param url	연결할 URL Path
	*/
	public HttpConnector( String url )
	{
		// Both timeouts default to 3000 ms, and they are applied on each execute.
		this.url = url;
		method = HttpConnector.METHOD_DEFAULT;
		encoding = HttpConnector.ENCODING_DEFAULT;
		soTimeout = HttpConnector.SO_TIMEOUT_DEFAULT;
		connectionTimeout = HttpConnector.CONNECTION_TIMEOUT_DEFAULT;

		headers = new HashMap<String, List<String>>();
	}

    /**
     *  <br/> 기본 encoding type이 적용된 HttpConnector를 생성하는 생성자
    *
    * @param url	연결할 URL Path
	* @param method	HTTP method ( GET, POST, PUT, DELETE, TRACE, HEAD, OPTIONS )
     */
    public HttpConnector( String url, String method )
    {
        this.url = url;
        this.method = method;
        encoding = HttpConnector.ENCODING_DEFAULT;
        soTimeout = HttpConnector.SO_TIMEOUT_DEFAULT;
        connectionTimeout = HttpConnector.CONNECTION_TIMEOUT_DEFAULT;

        headers = new HashMap<String, List<String>>();
    }



	/**
	 *  <br/> method와 encoding을 지정하여 HttpConnector를 생성하는 생성자
	*
	* @param url	연결할 URL Path
	* @param method	HTTP method
	* @param encoding	Encoding type
	*/
	public HttpConnector( String url, String method, String encoding )
	{
		this.url = url;
		this.method = method;
		this.encoding = encoding;
        soTimeout = HttpConnector.SO_TIMEOUT_DEFAULT;
        connectionTimeout = HttpConnector.CONNECTION_TIMEOUT_DEFAULT;

		headers = new HashMap<String, List<String>>();
	}

	/**
	 * <br/> URL PATH를 바꾸어 주는 메소드
	 *
	 * @param url	연결할 URL Path
	 */
	public void setUrl( String url )
	{
		this.url = url;
	}
	
	/**
	 * <br/> URL값을 받아오는 메소드
	 *
	 * @return String URL Path 값
	 */
	public String getUrl()
	{
		return url;
	}
	
	/**
	 * <br/> method를 바꾸어 주는 메소드 소문자 안됩니다.
	 *
	 * @param method	HTTP Method
	 */
	public void setMethod( String method )
	{
		// Compared case-sensitively in execute, so "post" matches nothing and is sent as GET with
		// the params put in the query string.
		this.method = method;
	}
	
	/**
	 * <br/> method값을 받아오는 메소드
	 *
	 * @return String Method 값
	 */
	public String getMethod()
	{
		return method;
	}
	
	/**
	 * <br/> Encoding Type을 변경하는 메소드
	 *
	 * @param encoding	Encoding Type
	 */
	public void setEncoding( String encoding )
	{
		this.encoding = encoding;
	}
	
	/**
	 * <br/> Encoding Type을 받아오는 메소드
	 *
	 * @return String Encoding Type
	 */
	public String getEncoding()
	{
		return encoding;
	}

	/**
	 * <br/> SoTimeout을 셋팅하는 메소드
	 *
	 * @param timeout timeout 값
	 */
	public void setSoTimeout( int timeout )
	{
		this.soTimeout = timeout;
	}

	/**
	 * <br/> SoTimeout을 가져오는 메소드
	 *
	 * @return int timeout 값
	 */
	public int getSoTimeout()
	{
		return soTimeout;
	}

	/**
	 * <br/> Connection Timeout을 셋팅하는 메소드
	 *
	 * @param timeout timeout 값
	 */
	public void setconnectionTimeout( int timeout )
	{
		// Only takes effect on the next execute call, because each call builds its own client.
		this.connectionTimeout = timeout;
	}

	/**
	 * <br/> Connection Timeout을 가져오는 메소드
	 *
	 * @return int timeout 값
	 */
	public int getconnectionTimeout()
    {
        return connectionTimeout;
    }

    /**
     * <br/> HTTP Header field를 추가합니다.
     * <br/> 같은 이름으로 추가하면 기존 값은 유지되고 값이 하나 더 추가됩니다.
     *
     * @param name 헤더 필드 명
     * @param value 헤더 필드 값
     */
    public void addHeader( String name, String value )
    {
        // Appends to any existing list for the name. Adding "A" twice gives two "A" values, and
        // both are sent.
        List<String> hValues = headers.get( name );

        if( hValues == null )
        {
            hValues = new ArrayList<String>();
        }
        hValues.add( value );

        headers.put( name, hValues );
    }

    /**
     * <br/> 원하는 HTTP Header field를 삭제한다.
     *
     * @param name 헤더 필드 명
     */
     public void removeHeaders( String name )
     {
    	 // Drops every value stored under the name.
    	 headers.remove( name );
     }

    /**
     * <br/> 원하는 HTTP Header field 값들을 가져온다. 추가된 형태 그대로 반환한다.
     *
     * @param name 헤더 필드 명
     * @return String[] 헤더 필드 값
     */
    public String[] getHeaders( String name )
    {
        List<String> hValues = headers.get( name );

        // Throws NullPointerException for a name that was never added or has been removed.
        return hValues.toArray( new String[ hValues.size() ] );
    }

	/**
	 * <br/> HTTP method에 따른 request를 만들어 실행하고, 응답을 핸들러로 처리하는 메소드
	 *
	 * @param params	HTTP Method나 HTTP Entity에 적용될 파라메터들
	 * @param responseHandler	응답 값을 처리할 핸들러
	 * @return String 반환 스트링값
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String execute( Map<String, String> params, ResponseHandler<String> responseHandler )
            throws ClientProtocolException, IOException
	{
		// A new client is built on every call and shut down at its end, so no connection is reused
		// between calls.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParams = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout( httpParams, connectionTimeout );
		HttpConnectionParams.setSoTimeout( httpParams, soTimeout );
		
		
		// The request is kept in a field and overwritten by each call. PUT, DELETE, HEAD, OPTIONS
		// and TRACE ignore params. Any other method string falls back to GET.
		if( method.equals( "POST" ) )		request = makeHttpPostRequest( params );
		else if( method.equals( "GET" ) )	request = makeHttpGetRequest( params );
		else if( method.equals( "PUT" ) )	request = new HttpPut( url );
		else if( method.equals( "DELETE" ) )	request = new HttpDelete( url );
		else if( method.equals( "HEAD" ) )	request = new HttpHead( url );
		else if( method.equals( "OPTIONS" ) )	request = new HttpOptions( url );
		else if( method.equals( "TRACE" ) )	request = new HttpTrace( url );
		else 							    request = makeHttpGetRequest( params );

        // POST, GET 요청은 생성 시 이미 헤더가 추가되어 있다.
        if( !( request instanceof HttpPost ) && !( request instanceof HttpGet ) )
        {
            Set<String> keys = headers.keySet();

            for (String key : keys)
            {
                List<String> hValues = headers.get(key);

                for (String value : hValues)
                {
                    request.addHeader(key, value);
                }
            }
        }

		// The handler reads the response, and its string is returned as is.
		try
		{
			return httpClient.execute( request, responseHandler );
		}
		finally
		{
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * <br/> HTTP method에 따른 request를 만들어 실행하는 메소드
	 *
	 * @param params	HTTP Method나 HTTP Entity에 적용될 파라메터들
	 * @return HttpResponse 응답
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public HttpResponse execute( Map<String, String> params ) throws ClientProtocolException, IOException
	{
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParams = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout( httpParams, connectionTimeout );
		HttpConnectionParams.setSoTimeout( httpParams, soTimeout );

		// Same request building as the handler variant. Here the raw response is returned, and
		// reading its entity, kept in memory once the client is shut down, is left to the caller.
		if( method.equals( "POST" ) )		request = makeHttpPostRequest( params );
		else if( method.equals( "GET" ) )	request = makeHttpGetRequest( params );
		else if( method.equals( "PUT" ) )	request = new HttpPut( url );
		else if( method.equals( "DELETE" ) )	request = new HttpDelete( url );
		else if( method.equals( "HEAD" ) )	request = new HttpHead( url );
		else if( method.equals( "OPTIONS" ) )	request = new HttpOptions( url );
		else if( method.equals( "TRACE" ) )	request = new HttpTrace( url );
		else 							    request = makeHttpGetRequest( params );

        // POST, GET 요청은 생성 시 이미 헤더가 추가되어 있다.
        if( !( request instanceof HttpPost ) && !( request instanceof HttpGet ) )
        {
            Set<String> keys = headers.keySet();

            for (String key : keys)
            {
                List<String> hValues = headers.get(key);

                for (String value : hValues)
                {
                    request.addHeader(key, value);
                }
            }
        }

		try
		{
			HttpResponse response = httpClient.execute( request );
			if( response.getEntity() != null )
				response.setEntity( new BufferedHttpEntity( response.getEntity() ) );
			return response;
		}
		finally
		{
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * <br/> POST요청을 담당할 Request를 만드는 메소드
	 *
	 * @param params	Entity에 추가될 파라메터들
	 * @return HttpPost 실행할 수 있는 Request
	 * @throws UnsupportedEncodingException
	 */
	protected HttpPost makeHttpPostRequest( Map<String, String> params ) throws UnsupportedEncodingException
	{
		// Every stored header value is added, in the map's iteration order.
		HttpPost httpRequest = new HttpPost( url );

        Set<String> keys = headers.keySet();

        for (String key : keys)
        {
            List<String> hValues = headers.get(key);

            for (String value : hValues)
            {
                httpRequest.addHeader(key, value);
            }
        }

		UrlEncodedFormEntity urlEntity;
		// Params are sent as a form body in the connector's encoding; an unknown encoding name
		// throws UnsupportedEncodingException.
		try
		{
			urlEntity = new UrlEncodedFormEntity( makeEntity( params ), encoding );
		}
		catch( UnsupportedCharsetException e )
		{
			throw new UnsupportedEncodingException( encoding );
		}
		httpRequest.setEntity( urlEntity );

		return httpRequest;
	}
	
	/**
	 * <br/> GET요청을 담당할 Request를 만드는 메소드
	 *
	 * @param params	쿼리스트링으로 URL에 붙일 파라메터들
	 * @return HttpGet  실행할 수 있는 Request
	 */
	protected HttpGet makeHttpGetRequest( Map<String, String> params ) throws MalformedURLException
	{
		// Params are encoded into the URL itself; GET carries no body.
		String query = appendQueryToUrl( makeEntity( params ) );
		HttpGet httpRequest = new HttpGet( query );

        Set<String> keys = headers.keySet();

        for (String key : keys)
        {
            List<String> hValues = headers.get(key);

            for (String value : hValues)
            {
                httpRequest.addHeader(key, value);
            }
        }

		return httpRequest;
	}

	/**
	 * <br/> 파라메터 맵을 name-value 목록으로 바꾸는 메소드
	 *
	 * @param params	변환할 파라메터들, null이면 빈 목록
	 * @return name-value 목록
	 */
	protected List<BasicNameValuePair> makeEntity( Map<String, String> params )
	{
		// Null params give an empty list. Pair order follows the map's iteration order, so a
		// HashMap gives no fixed order.
		List<BasicNameValuePair> entity = new ArrayList<BasicNameValuePair>();

		if( params != null )
		{
			Set<String> keys = params.keySet();

			for( String key : keys )
			entity.add( new BasicNameValuePair( key, params.get( key ) ) );
		}

		return entity;
	}

	/**
	 * <br/> 쿼리 스트링을 PATH에 붙이는 메소드
	 *
	 * @param paramList	쿼리스트링에 추가될 내용물들
	 * @return 쿼리 스트링이 붙은 URL
	 */
	private String appendQueryToUrl( List<BasicNameValuePair> paramList ) throws MalformedURLException
	{
		String copyUrl = url;

		// makeEntity never returns null, so this branch always runs. Even empty params add a "?"
		// or "&" with nothing after it.
		if( paramList != null )
		{
			// Parsing the URL throws MalformedURLException when it has no known protocol.
			URL mUrl = new URL( url );
			String query = mUrl.getQuery();
			
			if( query != null )
			{
				copyUrl = url.concat( "&" ).concat( URLEncodedUtils.format( paramList, encoding ) );
			}
			else
			{
				copyUrl = url.concat( "?" ).concat( URLEncodedUtils.format( paramList, encoding ) );
			}
		}

		return copyUrl;
	}
}

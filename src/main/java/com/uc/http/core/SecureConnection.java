package com.uc.http.core;

import android.net.http.SslCertificate;

public abstract class SecureConnection extends Connection{
	

    /**锁对象*/
    protected Object lock = new Object();
	
	/**主机是否为可信的标记*/
	public boolean trusted = false;
	
	/**主机连接是否出现SSL错误标记*/
	protected boolean sslError = false;
	
    /**SSL连接使用的证书，无证书则为空*/
    protected SslCertificate mCertificate = null;

    /**代理服务器信息*/
    public RequestData proxy;
		
    public SecureConnection(final RequestData httpHost, final RequestData proxy, ConnectionConfig requestQueue) {
    	
    	super(httpHost, requestQueue);
    	this.proxy = proxy;
    }
    
    /**
     * Sets the SSL certificate of this connection.
     * @param cert The SSL Certificate or null to clear the certificate.
     */
    public final void setCertificate(SslCertificate cert) {

    	mCertificate = cert;
    }
}

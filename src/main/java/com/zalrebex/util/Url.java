/*
 * Opens a link in whichever app handles viewing it, through one lazily made shared instance. init
 * must store a context first, because open starts the view intent from that context.
 */
package com.zalrebex.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Url
{
	private static Url instance = null;  
	
	Context context = null;
	
	public static Url getInstance() 
	{  
        if (instance == null) 
        {  
            instance = new Url();  
        }  
        return instance;  
    }  
	
	public void init(Context context)
    {
    	this.context = context;
    }
	
	public void open(String url)
	{
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}

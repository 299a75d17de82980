/*
 * Geocodes a free-text address in the background behind a modal progress dialog and hands the
 * found Address to the handler under the caller's tag. doInBackground calls
 * Geocoder.getFromLocationName and records in isSuccess whether it threw. onPostExecute copies the
 * result into objAddress and sends it with arg2 set to 200 or -1.
 */
package com.BradeVia.ZeeCal.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.BradeVia.ZeeCal.geo.Address;
import com.BradeVia.ZeeCal.geo.Geocoder;

public class FindAddressLocationCall extends AsyncTask<Void, Void, Address>
{
	private Activity caller;
	private Handler handler;
	private String address;
	private int tag;
	public boolean isSuccess;
	public Address objAddress;
	private ProgressDialog mProgressDialog;
	
	public FindAddressLocationCall(int tag, Activity caller, Handler handler, String address) 
	{
		this.tag = tag;
		this.caller = caller;
		this.handler = handler;
		this.address = address;
		
	}

	@Override
	protected void onPreExecute() 
	{
       mProgressDialog = new ProgressDialog(caller);
       mProgressDialog.setMessage("Please wait...");
       mProgressDialog.setIndeterminate(true);
       mProgressDialog.setCancelable(false);
       mProgressDialog.show();
	}
	
	@Override
	protected Address doInBackground(Void... arg0) 
	{
		Address objAddress = null;
		try
		{
			// Set before the call so that a throw flips it to false; a null Address returned
			// without a throw still counts as success and is sent with arg2 200.
			isSuccess = true;
			Geocoder geocoder = new Geocoder();
			objAddress = geocoder.getFromLocationName(address);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			isSuccess = false;
		}
		return objAddress;
	}

	@Override
	protected void onPostExecute(Address result)
	{
		if(mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		
		// Stored on the field as well as sent, so code holding this task can read the result after
		// it completes.
		objAddress = result;
		Message msg = new Message();
		msg.what = tag;
		msg.arg2 = isSuccess ? 200 : -1;
		msg.obj = this.objAddress;
		handler.sendMessage(msg);
	}	
	
}

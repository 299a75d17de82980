/*
 * Runs the screen where the user enters a 10-digit phone number and a confirmation code, then
 * either confirms the code or asks for it to be sent again. Each button starts an API call with
 * the handler and a request id, 1 for confirm and 2 for resend; handleMessage branches on that id
 * in msg.what. A server message is shown in a popup, and a WaitProc thread closes it after a delay
 * based on the message length. The alert and waitProc fields are shared by the handler, its cancel
 * listeners and the timer. A successful confirmation always ends on the Login screen.
 */
package com.BradeVia.ZeeCal.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.api.ConfirmActivationCodeApi;
import com.BradeVia.ZeeCal.api.ResendConfirmActivationCodeApi;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.Log;
import com.BradeVia.ZeeCal.utils.Pref;
import com.BradeVia.ZeeCal.utils.Utils;
import com.BradeVia.ZeeCal.utils.WebInterface;

public class ActivationCode extends Activity implements View.OnClickListener
{
    private EditText    txtConfirmCode, txtPhoneNo;
    private Button      btnConfirm, btnResend, btnLogin;
    /**
     * Set by handleMessage when a server popup opens; the popup's cancel listener stops the timer
     * and sets both back to null.
     */
    private Dialog      alert = null;
    private WaitProc    waitProc = null;

    /**
     * Created while the Activity is constructed on the main thread, so it is bound to the main
     * looper and can touch views directly.
     */
    public Handler handler = new Handler() 
    {
        @Override
        public void handleMessage(Message msg) 
        {
            // Replies whose arg2 is anything other than 200, and any other what value, fall
            // through with nothing shown.
            if(msg.what == 1)//Confirm
            {
                if(msg.arg2 == 200)// Web call is success
                {
                    // obj must be "title,message" with at least one comma, since index 1 is read;
                    // later commas stay in the message. For example "Done,Code accepted"
                    // gives the title "Done" and the message "Code accepted".
                    if(msg.obj != null && !msg.obj.equals(""))// Server returned a message to show
                    {
                        // The title is split on every comma and the body on the first comma only,
                        // so both always come from the same message text.
                        alert = Utils.showPopUpAlertDialog(ActivationCode.this, ((String)msg.obj).split(",")[0], ((String)msg.obj).split(",", 2)[1]);
                        alert.show();
                        // The timer is sized from the body alone: for a 75-character body,
                        // (75-50)/10 = 2, plus 1 gives 3, times 2 gives 6, so the popup stays 16
                        // seconds. Id 1 tells the timer to open Login when it ends.
                        waitProc = new WaitProc(((String)msg.obj).split(",", 2)[1].length(), alert,1);
                        waitProc.start();
                        // Cancelling the popup early skips the rest of the wait: interrupting the
                        // sleeping timer stops it from posting, and Login is opened here instead.
                        alert.setOnCancelListener(new DialogInterface.OnCancelListener() 
                        {
                            @Override
                            public void onCancel(DialogInterface dialog) 
                            {
                                alert.dismiss();
                                waitProc.interrupt();
                                waitProc = null;
                                alert   = null;
                                startActivity(new Intent(ActivationCode.this,Login.class));
                                finish();
                            }
                        });
                    }
                    else
                    {
                        // With no server text, a local dialog is shown and the move to Login waits
                        // for its OK button.
                        final AlertDialog userMessage = new AlertDialog.Builder(ActivationCode.this).create();
                        userMessage.setTitle("");
                        userMessage.setMessage("Confirmation Success...Please login");
                        
                        userMessage.setButton("OK",
                                new DialogInterface.OnClickListener() 
                        {
                            public void onClick(
                                    DialogInterface dialog, int which) 
                            {

                                userMessage.dismiss();
                                startActivity(new Intent(ActivationCode.this, Login.class));
                                finish();
                            }
                        });
                        userMessage.show();
                    }
                }
            }
            else if(msg.what == 2)//Re-Send Confirm Code
            {
                if(msg.arg2 == 200)//Web success
                {
                    if(msg.obj != null && !msg.obj.equals(""))// Server returned a message to show
                    {
                        alert = Utils.showPopUpAlertDialog(ActivationCode.this, ((String)msg.obj).split(",")[0], ((String)msg.obj).split(",", 2)[1]);
                        alert.show();
                        // Id 2 makes the timer only close the popup, so the user stays here to
                        // enter the new code.
                        waitProc = new WaitProc(((String)msg.obj).split(",", 2)[1].length(), alert,2);
                        waitProc.start();
                        // For a resend, cancelling only closes the popup and stops the timer;
                        // unlike the confirm branch, it does not leave the screen.
                        alert.setOnCancelListener(new DialogInterface.OnCancelListener() 
                        {
                            
                            @Override
                            public void onCancel(DialogInterface dialog) 
                            {
                                alert.dismiss();
                                waitProc.interrupt();
                                waitProc = null;
                                alert   = null;
                            }
                        });
                    }
                    else
                    {
                        Utils.showAlertDialog(ActivationCode.this, "", "Message Sent successfully", "OK").show();
                    }
                }
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activation_code);
        
        txtConfirmCode  = (EditText)findViewById(R.id.txtActivationCode);
        txtPhoneNo      = (EditText)findViewById(R.id.txtPhoneNo);
        btnConfirm      = (Button)  findViewById(R.id.btnConfirm);
        btnResend       = (Button)  findViewById(R.id.btnResend);
        btnLogin        = (Button)  findViewById(R.id.btnLogin);
        
        // All three buttons share this Activity's onClick, which tells them apart by view id.
        btnResend.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        
        try
        {
            // Only an is_login value of "1", in any case, skips the dialog. When the extra is
            // absent, getStringExtra returns null and the call throws, so the catch shows the same
            // signup dialog.
            if(!getIntent().getStringExtra("is_login").equalsIgnoreCase("1"))
            {
                Utils.showAlertDialog(ActivationCode.this, "Signup Success", "A confirmation code has been sent to your phone via SMS", "OK").show();  
            }
        }
        catch(Exception e)
        {
            Utils.showAlertDialog(ActivationCode.this, "Signup Success", "A confirmation code has been sent to your phone via SMS", "OK").show();
        }
        
    }
    
    /**
     * The back key is consumed, so this screen closes only through the Login button or after a
     * confirmation.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        else
            return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.btnConfirm://Confirm button
        {
            // The empty check and the length check give the same message. Only the trimmed length
            // is tested, so any 10 characters pass.
            if(txtPhoneNo.getText().toString().trim().equals(""))
            {
                Utils.showAlertDialog(ActivationCode.this, "Input Error", "Enter a valid 10 digit mobile number.", "OK").show();
            }
            else if(txtPhoneNo.getText().toString().trim().length() != 10)
            {
                Utils.showAlertDialog(ActivationCode.this, "Input Error", "Enter a valid 10 digit mobile number.", "OK").show(); 
            }
            else if(txtConfirmCode.getText().toString().trim() == null || txtConfirmCode.getText().toString().trim().equals(""))
            {
                Utils.showAlertDialog(ActivationCode.this, "Input Error", "Enter the confirmation code sent via SMS", "OK").show();
            }
            else // Inputs are correct
            {
                // The phone number is saved as the username before the network check, so it is
                // stored even when the device is offline.
                Pref.setValue(ActivationCode.this, Const.USERNAME, txtPhoneNo.getText().toString().trim());
                
                if(WebInterface.isOnline(this))
                {
                    // Request id 1 matches the handler's confirm branch. Only the code is passed
                    // to this call.
                    new ConfirmActivationCodeApi(1, this, handler, txtConfirmCode.getText().toString().trim()).execute();    
                }
                else
                {
                    Utils.showAlert(ActivationCode.this, "Sorry! No Network available");
                }
                
            }
        }
            break;
            
        case R.id.btnResend:// Re-send button
        {
            if(txtPhoneNo.getText().toString().trim().equals(""))
            {
                Utils.showAlertDialog(ActivationCode.this, "Input Error", "Enter a valid 10 digit mobile number.", "OK").show();
            }
            else if(txtPhoneNo.getText().toString().trim().length() != 10)
            {
                Utils.showAlertDialog(ActivationCode.this, "Input Error", "Enter a valid 10 digit mobile number.", "OK").show(); 
            }
            else // Inputs are correct
            {
                if(WebInterface.isOnline(this))
                {
                    // Request id 2 matches the handler's resend branch. This call gets the phone
                    // number instead of the code.
                    new ResendConfirmActivationCodeApi(2, this, handler, txtPhoneNo.getText().toString().trim()).execute();    
                }
                else
                {
                    Utils.showAlert(ActivationCode.this, "Sorry! No Network available");
                }               
            }
            
        }
            break;
            
        case R.id.btnLogin:// Login button
            // Finishing after starting Login removes this screen from the back stack.
            startActivity(new Intent(ActivationCode.this, Login.class));
            finish();
            break;
        }
    }
    /**
     * Worker thread that waits on its own thread, then posts to waitHandler to close the popup.
     * For the confirm id it also moves to Login.
     */
    private class WaitProc extends Thread
    {
        private int         length      =   0;
        private Dialog      alertDialog =   null;
        /**
         * Request id copied from the handler: 1 means Login follows the dismissal, any other value
         * only dismisses.
         */
        private int         what;
        
        public WaitProc(int length, Dialog alert, int what)
        {
            this.length     =   length;
            this.alertDialog=   alert;
            this.what       =   what;
        }
        
        public void run()
        {
            try
            {
                // Display 10 seconds  for one to 50 characters
                // For each 10 chars, add 2 seconds
                int second  =   0;
                
                // Every started 10 characters past 50 add 2 seconds. For example, 51 characters
                // give (1/10+1)*2 = 2, so 12 seconds; 60 characters give (10/10+1)*2 = 4, so 14
                // seconds.
                if(length <= 50)
                    second  =   10;
                else
                    second  =   10 + ((length - 50)/10 + 1)*2;
                
                // Only this worker thread blocks, so the popup stays responsive and can still be
                // cancelled.
                Thread.sleep(second*1000);// Sleep for the above calculated time
                // waitHandler is created in the constructor, which handleMessage calls on the main
                // thread. Its dismiss and startActivity therefore run there, not on this sleeping
                // thread.
                waitHandler.sendEmptyMessage(0);
            }
            catch(InterruptedException e)
            {
                // The cancel listener's interrupt ends the sleep here, so no message is posted and
                // the handler never dismisses the popup or opens Login.
                Log.error( getClass()+"",e);
            }
        }
        
        private Handler waitHandler = new Handler() 
        {
            public void handleMessage(Message msg) 
            {
                // An exception from dismissing or starting Login is logged instead of being thrown
                // on the main thread.
                try
                {
                    // Remove the popup message alert; after a confirmation take the user to login screen
                    alertDialog.dismiss();
                    alertDialog =   null;
                    if(what == 1)
                    {
                        startActivity(new Intent(ActivationCode.this, Login.class));
                        finish();
                    }
                }
                catch (Exception e) 
                {
                    e.printStackTrace();
                    Log.error( getClass()+":::WaitProc handler():: ",e);
                }
            }
        };
    }
}

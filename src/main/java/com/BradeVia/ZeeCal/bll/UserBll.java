/*
 * Writes user records and manages the Messages table in the local SQLite database through
 * DBHelper. Every method opens a fresh DBHelper, runs one SQL string built by concatenation, and
 * closes it afterwards, logging failures instead of throwing them. Messages are read back newest
 * first, and old event messages are pruned by matching their RefID against the Event table's
 * StartTime.
 */
package com.BradeVia.ZeeCal.bll;

import android.content.Context;
import android.database.Cursor;

import com.BradeVia.ZeeCal.bean.MessageBean;
import com.BradeVia.ZeeCal.bean.UserBean;
import com.BradeVia.ZeeCal.utils.DBHelper;
import com.BradeVia.ZeeCal.utils.Log;

import java.util.ArrayList;

/**
 * This class is used to maintain the data of the "User" and "Messages" tables.
 */
public class UserBll {
    public Context context;
    public static String TAG = "UserBll";
    public UserBll(Context context){
        this.context=context;
    }

    /**
     * Applies the same rule as the member code: each ' becomes '' and null is returned unchanged.
     */
    private static String quote(String value){
        return value == null ? null : value.replace("'", "''");
    }
    /**
     * For Insert the User related information to the database
     */
    public void Insert(UserBean userBean){
        DBHelper objDBhelper = null;
        try
        {
            // usetId and activationCode are appended without quotes, so they are written as
            // numeric literals; the text fields are quoted, and a null first or last name throws
            // before execute and is only logged.
            String sqlInsert="INSERT INTO User(UserID, FirstName, LastName, Email, Mobile, Password, Zip, ActivationCode )  "
                    +"VALUES ("
                    +userBean.usetId
                    +",'"+userBean.firstName.replace("'", "''").replaceAll("&lt;", "<").replaceAll("&gt;", ">")
                    +"','"+userBean.lastName.replace("'", "''").replaceAll("&lt;", "<").replaceAll("&gt;", ">")
                    +"','"+quote(userBean.email)
                    +"','"+quote(userBean.mobile)
                    +"','"+quote(userBean.password)+"'"
                    +",'"+quote(userBean.zip)+"'"
                    +","+userBean.activationCode
                    +" )";
            objDBhelper = new DBHelper(context);
            objDBhelper.execute(sqlInsert);
        }catch(Exception e){
            Log.error(getClass() + " :: Insert()",e);
        }finally
        {
            if(objDBhelper != null)
                objDBhelper.close();
        }
    }

    // insert message in sqlite data base.
    public void insert(MessageBean messageBean){
        StringBuilder sql = new StringBuilder();
        String sqlquery = "";
        DBHelper dbHelper = null;
        try
        {
            // dateTime is appended unquoted, so it must hold a numeric value for the statement to
            // parse, while title is stored in the Action column, which MessageList() reads back
            // into title.
            sql.append( "INSERT INTO Messages(Date, Message, Action, RefID) ")
                    .append( "VALUES(" )
                    .append( messageBean.dateTime+ "," )
                    .append( "'"+messageBean.message.replace("'", "''").replaceAll("&lt;", "<").replaceAll("&gt;", ">") + "'," )
                    .append( "'"+messageBean.title.replace("'", "''").replaceAll("&lt;", "<").replaceAll("&gt;", ">") + "'," )
                    .append( "'"+quote(messageBean.refId) + "')" );
            android.util.Log.d(TAG,"=======================Meassage=====================");
            sqlquery=sql.toString();
            android.util.Log.d(TAG,sqlquery);
            dbHelper = new DBHelper(context);
            dbHelper.execute(sqlquery);
        }catch(Exception e)
        {
            e.printStackTrace();
            Log.error(getClass() + " :: Insert()",e);
        }finally
        {
            if(dbHelper != null)
                dbHelper.close();
        }
    }

    // get all messages from the Messages table, newest first.
    public ArrayList<MessageBean> MessageList() {
        Cursor curMessage= null;
        DBHelper objDBHelper=null;
        ArrayList<MessageBean> objList = new ArrayList<MessageBean>();
        String query = "";
        try {
            query = "Select MessageID,Date,Message,Action,RefID From "
                    + " Messages Order By Date DESC";
            objDBHelper = new DBHelper(context);
            curMessage = objDBHelper.query(query);
            // Column indexes 0 to 4 follow the SELECT order, and Date is read as a string, so a
            // number written by insert() comes back in its text form.
            if (curMessage != null && curMessage.getCount() > 0) {
                while (curMessage.moveToNext()) {
                    MessageBean objBean = new MessageBean();
                    objBean.mesgId = curMessage.getInt(0);
                    objBean.dateTime = curMessage.getString(1);
                    objBean.message = curMessage.getString(2);
                    objBean.title = curMessage.getString(3);
                    objBean.refId = curMessage.getString(4);
                    objList.add(objBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures go to Log.print rather than Log.error, and whatever rows were gathered
            // before the error are still returned.
            Log.print(getClass() + " :: MessageList() ::", e + "");
        }
        if (objDBHelper != null) {
            objDBHelper.close();
        }
        if (curMessage != null && !curMessage.isClosed()) {
            curMessage.close();
        }
        return objList;
    }



    // delete event messages whose event started more than a week ago.
    public void Delete()
    {
        DBHelper objDBHelper = new DBHelper(context);
        try
        {
            // Current time in whole seconds; the query compares it with Event.StartTime, so both
            // must use seconds.
            String timeStamp=(int)(System.currentTimeMillis()/1000)+"";
            // 604800 is 7 × 24 × 3600 seconds: with timeStamp 1,700,000,000 an event starting at
            // 1,699,000,000 (1,000,000 s earlier) qualifies, while one at 1,699,500,000 (500,000 s
            // earlier) does not, and only rows with Action event_message are removed.
            objDBHelper.execute("DELETE FROM Messages WHERE Action = 'event_message' AND RefID in (select EventID from Event where ("+timeStamp+" - Event.StartTime) > 604800)");
        }catch(Exception e)
        {
            e.printStackTrace();
            Log.error(getClass() + " :: Delete() ",e);
        }finally
        {
            if(objDBHelper != null)
                objDBHelper.close();
        }
    }

    // Delete a message from the Messages table.
    public  void  DeleteMessage(int msgId){
        DBHelper objDBHelper = new DBHelper(context);
        try
        {
            // A msgId that matches no row changes nothing and raises no error.
            objDBHelper.execute("DELETE FROM Messages WHERE MessageID = " + msgId);
        }catch(Exception e)
        {
            e.printStackTrace();
            Log.error(getClass() + " :: DeleteMessage() ",e);
        }finally
        {
            if(objDBHelper != null)
                objDBHelper.close();
        }
    }
}

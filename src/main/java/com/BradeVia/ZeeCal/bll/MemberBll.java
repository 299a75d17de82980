/*
 * Reads and writes rows of the SQLite Member table for the signed-in user, whose ID most queries
 * read from Pref under Const.USERID and parse as an int. Each method opens its own DBHelper,
 * builds one SQL string by concatenation, runs it, and closes the cursor and helper in finally, so
 * no connection outlives a call. Text values have single quotes doubled so they fit inside SQL
 * string literals. input() chooses between update() and insert() by first looking the row up, and
 * every failure is caught and logged, so callers get an empty list, 0, or an unchanged table
 * rather than an exception.
 */
package com.BradeVia.ZeeCal.bll;

import android.content.Context;
import android.database.Cursor;

import com.BradeVia.ZeeCal.bean.GroupBean;
import com.BradeVia.ZeeCal.bean.MemberBean;
import com.BradeVia.ZeeCal.bean.UserBean;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.DBHelper;
import com.BradeVia.ZeeCal.utils.Log;
import com.BradeVia.ZeeCal.utils.Pref;

import java.util.ArrayList;

public class MemberBll {
    public Context context;
    public static String TAG = "MemberBll";
    public MemberBll(Context context){
        this.context = context;
    }

    /**
     * Doubles each single quote so the value can sit inside a '...' SQL literal, e.g. O'Neil
     * becomes O''Neil; null is returned as is, and string concatenation then writes the four
     * letters null between the quotes.
     */
    private static String quote(String value){
        return value == null ? null : value.replace("'", "''");
    }

    // Select Member information from database.
    public ArrayList<MemberBean> SelectMember(int groupID){
        Cursor rs = null;
        DBHelper dbHelper = null;
        String query = "";
        ArrayList<MemberBean> objArray = new ArrayList<MemberBean>();
        try{
            // Rows are limited to the signed-in user and the given group, and the column order
            // here fixes the indexes 0 to 7 read in the loop below.
            query =  " SELECT MemberID, UserID , GroupID, FirstName, LastName, Mobile, Email, Zip "
                    + "   From Member where UserID ="+Integer.parseInt(Pref.getValue(context,Const.USERID,"0"))+" AND  GroupID="+groupID;
           dbHelper = new DBHelper(context);
            rs = dbHelper.query(query);
            // An empty result or a failed query leaves the list empty, never null.
            if(rs!=null && rs.getCount()>0 ){
                while(rs.moveToNext()){
                    MemberBean objBean = new MemberBean();
                    // Fresh user and group beans are made for every row because only their ID
                    // fields can be filled from a Member row.
                    objBean.user = new UserBean();
                    objBean.group = new GroupBean();

                    objBean.memberID = rs.getInt(0);

                    objBean.user.usetId = rs.getInt(1);

                    objBean.group.groupID = rs.getInt(2);
                    objBean.m_firstName = rs.getString(3);
                    objBean.m_lastName = rs.getString(4);
                    objBean.m_mobile = rs.getString(5);
                    objBean.m_email = rs.getString(6);
                    objBean.m_zip = rs.getString(7);
                    objArray.add(objBean);
                }
            }
        }catch(Exception e){
            Log.error(getClass() + " :: SelectMember()",e);
        }finally{
            // The cursor is closed before its helper, and each check allows for the query having
            // failed before either was set.
            if(rs!=null && !rs.isClosed()){
                rs.close();
            }
            if(dbHelper!=null){
                dbHelper.close();
            }
        }
        return objArray;
    }
    // insert or update member information in member table.
    public void input(MemberBean objBean){
        DBHelper dbHelper = new DBHelper(context);
        Cursor curMember = null;
        String query = "";
        try{
            // The lookup uses the signed-in user's ID from Pref, while update() matches on
            // objBean.user.usetId, so both IDs must agree for an existing row to actually change.
            query = "SELECT MemberID FROM Member WHERE GroupID = "+objBean.group.groupID+" AND UserID= "
                    + Integer.parseInt(Pref.getValue(context, Const.USERID, "0"))
                    + " AND MemberID ="+ objBean.memberID;
            curMember = dbHelper.query(query);
            // Any matching row means this member already exists in this group for this user, so it
            // is updated; otherwise a new row is inserted with the bean's own MemberID.
            if( curMember!=null && curMember.getCount() >0 ){
                update(objBean);
            }else{
                insert(objBean);
            }


        }catch(Exception e){
            e.printStackTrace();
            Log.error(getClass() + " :: input()",e);
        }finally{
            if(curMember!=null && !curMember.isClosed()){
                curMember.close();
            }
            if(dbHelper!=null){
                dbHelper.close();
            }
        }
    }

    /**
     * Finds which group a member belongs to for the signed-in user, returning 0 when no row
     * matches or when the query throws.
     */
    public int getGrouId(int memberId){
        DBHelper dbHelper = new DBHelper(context);
        Cursor curMember = null;
        String query = "";
        int groupID=0;
        try{
            // Limit 1 takes a single row even if the same MemberID appears in more than one group.
            query = "SELECT GroupID FROM Member WHERE UserID= "+Integer.parseInt(Pref.getValue(context,Const.USERID,"0"))+" AND MemberID ="+ memberId + " Limit 1";
            curMember = dbHelper.query(query);
            if( curMember!=null && curMember.getCount() >0 ){
                curMember.moveToPosition(0);
                groupID=curMember.getInt(0);
            }

        }catch(Exception e){
            e.printStackTrace();
            Log.error(getClass() + " :: getGrouId()",e);
        }finally{
            if(curMember!=null && !curMember.isClosed()){
                curMember.close();
            }
            if(dbHelper!=null){
                dbHelper.close();
            }
        }
        return groupID;
    }

    // insert member in member object to member table.
    public void insert(MemberBean objMemberBean){
        DBHelper objDBhelper = null;
        String insertQuery = "";
        try{
            // First and last names are quote-escaped and then have &lt; and &gt; turned back into
            // < and >, e.g. A&lt;B is stored as A<B; a null name throws inside the try, is logged,
            // and no row is inserted.
            insertQuery = "INSERT INTO Member( MemberID, UserID , GroupID, FirstName, LastName, Mobile, Email, Zip ) "
                    + "VALUES ( " +objMemberBean.memberID + "," +objMemberBean.user.usetId + "," + objMemberBean.group.groupID + ",'"
                    + objMemberBean.m_firstName.replace("'", "''").replaceAll("&lt;", "<").replaceAll("&gt;", ">")+ "','" +objMemberBean.m_lastName.replace("'", "''").replaceAll("&lt;", "<").replaceAll("&gt;", ">")
                    + "','" +quote(objMemberBean.m_mobile) + "','" + quote(objMemberBean.m_email) + "',"
                    + "'" +quote(objMemberBean.m_zip) + "')";

           objDBhelper = new DBHelper(context);
            objDBhelper.execute(insertQuery);
        }catch(Exception e){
            Log.error(getClass() + " :: Insert()",e);
        }finally{
			if(objDBhelper!=null){
				objDBhelper.close();
			}
        }
    }

    // update member information in the member table.
    public void update(MemberBean objBean){
        DBHelper objDBhelper = null;
        String updateQuery = "";
        try{
            // The WHERE clause matches on the same UserID and GroupID that SET assigns, so those
            // two columns keep the values they already had and only the name, mobile, email and
            // zip fields change.
            updateQuery = "UPDATE Member SET "
                    + " UserID=" + objBean.user.usetId
                    + ",GroupID =" +objBean.group.groupID + ", FirstName ='" + objBean.m_firstName.replace("'", "''").replaceAll("&lt;", "<").replaceAll("&gt;", ">")
                    + "', LastName='" +objBean.m_lastName.replace("'", "''").replaceAll("&lt;", "<").replaceAll("&gt;", ">") + "'"
                    + ", Mobile='" +quote(objBean.m_mobile) + "', Email = '" +quote(objBean.m_email)
                    + "', Zip ='" + quote(objBean.m_zip) + "'"
                    + " WHERE MemberID= " +objBean.memberID + " AND UserID= " + objBean.user.usetId
                    + " AND GroupID = " +objBean.group.groupID;
            objDBhelper = new DBHelper(context);
            objDBhelper.execute(updateQuery);
        }catch(Exception e){
            Log.error(getClass() + " :: update()",e);
        }finally{
			if(objDBhelper!=null){
				objDBhelper.close();
			}
        }
    }
    // Delete the given members of a group from the Member table.
    public void Delete(String memberIds, String groupId)
    {
        DBHelper objDBHelper = new DBHelper(context);
        StringBuilder Query = new StringBuilder();
        try
        {
            // memberIds goes unquoted inside IN (...), so it must be a comma-separated list of
            // numbers such as 3,7,9, and groupId is placed as raw text the same way.
            Query.append("DELETE FROM Member ").append("WHERE UserID = ").append(Integer.parseInt(Pref.getValue(context,Const.USERID,"0")))
                    .append(" AND GroupID = ").append(groupId).append(" AND MemberID IN (").append(memberIds).append(")");
            objDBHelper.execute(Query.toString());
            android.util.Log.d(TAG, "Query.toString() == " + Query.toString());
        }catch(Exception e)
        {
            Log.error(getClass() + " :: Delete() ",e);
            e.printStackTrace();
        }finally
        {
            if(objDBHelper != null)
                objDBHelper.close();
        }
    }

    // Delete all information from the Member table.
	public void DeleteAll()
	{
        DBHelper objDBHelper;
        objDBHelper = new DBHelper(context);
		try
		{
		    // No UserID or GroupID filter is applied, so rows of every user and every group are
		    // removed.
		    objDBHelper.execute("DELETE FROM Member");
		}catch(Exception e)
		{
			Log.error(getClass() + " :: DeleteAll() ",e);
            e.printStackTrace();
		}finally
		{
		    if(objDBHelper != null)
                objDBHelper.close();
		}
	}

    // delete member information in member table.
    public void DeleteMember(String groupId){
        DBHelper objDBhelper = null;
        String deleteQuery = "";
        try{
            // A non-numeric groupId makes parseInt throw before the helper is created; the
            // exception is caught and logged and nothing is deleted.
            deleteQuery = "DELETE FROM Member WHERE UserID ="
                    + Integer.parseInt(Pref.getValue(context,Const.USERID,"0"))
                    +" AND GroupID = "+ Integer.parseInt(groupId);

            objDBhelper = new DBHelper(context);
            objDBhelper.execute(deleteQuery);
        }catch(Exception e){
            Log.error(getClass() + " :: DeleteMember()",e);
        }finally{
            if(objDBhelper!=null){
                objDBhelper.close();
            }
        }
    }

}

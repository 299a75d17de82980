/*
 * Opens the system contact picker as soon as it starts and returns the chosen contact's details to
 * the caller as result extras. It registers itself in Utils.screen_al on create and removes itself
 * on destroy. After a pick, it reads the contact row for its name, id and whether it has a phone
 * number. Separate content-resolver queries then fetch a phone number, an email, the organization
 * and the postal rows. A contact that cannot be read, or a cancelled pick, yields RESULT_CANCELED.
 */
package com.BradeVia.ZeeCal.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;

import com.BradeVia.ZeeCal.utils.Utils;

import java.util.ArrayList;

/**
 * Lets the user pick a contact from the phone and returns its details
 *
 */
public class AddressBook extends Activity
{
    /**
     * The switch in onActivityResult acts on this request code only. Any other code reaches
     * default, and there the screen neither sets a result nor finishes.
     */
    private static final int CONTACT_PICKER_RESULT = 1200;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The shared list is created here if no earlier screen has created it.
        if(Utils.screen_al == null)
        {
            Utils.screen_al = new ArrayList<>();
        }

        Utils.screen_al.add(AddressBook.this);
        
        // Starts an activity for result using the Android contacts picker
        Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
        // The activity has no layout of its own; the picker's answer comes back through
        // onActivityResult with this request code.
        startActivityForResult(intent, CONTACT_PICKER_RESULT);
    }
    
    /**
     * Triggered once a contact has been selected
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any non-OK result, such as backing out of the picker, or a picked contact that is no
        // longer there, returns RESULT_CANCELED and closes.
        if(resultCode == RESULT_OK)
        {
            if(resultCode == RESULT_OK)
            {
                switch (requestCode)
                {
                    case CONTACT_PICKER_RESULT:
                        Uri contactData = data.getData();

                        // The picked contact's URI identifies one contact, so only the first row
                        // is read.
                        Cursor c = managedQuery(contactData, null, null, null, null);

                        // Each value starts as an empty string, so a part the contact lacks is
                        // returned as "". A column read as null stays null, except where it is
                        // appended with += below.
                        String DisplayName =   "";
                        String HasPhone    =   "";
                        String ContactId   =   "";
                        String emailAddress =  "";
                        String cNumber     =   "";
                        String cType =   "";
                        String Company     =   "";
                        String addressType =   "";
                        String jobTitle    =   "";
                        String poBox       =   "";
                        String street      =   "";
                        String City        =   "";
                        String State       =   "";
                        String zipCode     =   "";
                        String country     =   "";
                        
                        if (c.moveToFirst()) 
                        {               
                                DisplayName     =   c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                                HasPhone        =   c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                                ContactId       =   c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                                
                                if(DisplayName != null && (!DisplayName.equals("") || DisplayName.equals(" ")))// For Display Name
                                {
                                }
                                
                                // HAS_PHONE_NUMBER is read as a string and compared with "1". The
                                // phone rows are then queried with the contact id placed directly
                                // into the selection.
                                if(HasPhone.equalsIgnoreCase("1"))// Check if contact has phone number
                                {
                                    // Contact has phone no. Fetch the same
                                    Cursor phones = getContentResolver().query( 
                                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
                                                    null, 
                                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID   + " = " + ContactId, 
                                                    null, 
                                                    null); 
                                    // With no phone rows, the cursor starts after the last row, so
                                    // the loop does not run and cNumber stays empty. For rows
                                    // home, mobile, work the mobile number is kept; for rows home,
                                    // work the work number is kept.
                                    phones.moveToFirst(); 
                                    Log.d("PHONES", "phone.size()="+phones.getCount());

                                    // Stop at the first mobile number, otherwise keep the last one
                                    while (phones.isAfterLast() == false) 
                                    {
                                        cNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)); 
                                        // TYPE is read as an int and turned into a string, so it
                                        // can be compared with TYPE_MOBILE written the same way.
                                        cType   = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))+"";
                                        Log.d("PHONES", "cNumber="+cNumber+" cType:"+cType); 

                                        if(cType.equalsIgnoreCase(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)))
                                        {
                                            break;
                                        }
                                        else
                                        {
                                            phones.moveToNext();
                                        }
                                    } 
                                    phones.close();

                                }
                                
                                // Fetch the EMAIL details from phone 
                                Cursor email = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                                                          null, 
                                                                          ContactsContract.CommonDataKinds.Phone.CONTACT_ID   + " = " + ContactId, 
                                                                          null, 
                                                                          null); 

                                // Each email row overwrites the last, so the last email in cursor
                                // order is the one returned.
                                while (email.moveToNext()) 
                                {
                                    emailAddress = email.getString(
                                                        email.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                }

                                email.close(); 
                                
                                // Organization rows are matched by contact id and mimetype through
                                // ? parameters. Only the first row's company and title are read.
                                String orgWhere = ContactsContract.Data.CONTACT_ID + 
                                                " = ? AND " + ContactsContract.Data.MIMETYPE + 
                                                " = ?";
                                String[] orgWhereParams = new String[]{ContactId, 
                                    ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
                            Cursor orgCur = getContentResolver().query(ContactsContract.Data.CONTENT_URI, 
                                                                        null,
                                                                        orgWhere, 
                                                                        orgWhereParams, 
                                                                        null);
                                if (orgCur.moveToFirst()) 
                                {
                                    Company =   orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
                                    jobTitle =  orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));

                                }
                                orgCur.close();

                                String addrWhere = ContactsContract.Data.CONTACT_ID + 
                                                " = ? AND " + ContactsContract.Data.MIMETYPE + 
                                                " = ?";
                                String[] addrWhereParams = new String[]{ContactId, 
                                    ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};
                                Cursor addrCur = getContentResolver().query(ContactsContract.Data.CONTENT_URI, 
                                                                          null,
                                                                          addrWhere, 
                                                                          addrWhereParams, 
                                                                          null);

                                // Street, city, region and country are appended without a
                                // separator, so streets "A" and "B" become "AB", and a null column
                                // adds the text "null". PO box, postcode and type keep the last
                                // row's value. Of all these, only the postcode is returned.
                                while(addrCur.moveToNext())
                                {
                                      poBox =  addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX));
                                      street +=  addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                                      City +=  addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                                      State +=  addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                                      zipCode =  addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                                      country +=  addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
                                      addressType =  addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
                                }
                                
                                addrCur.close();
                                
                                // A contact without a postcode gets "12345", so the ZIPCODE extra
                                // is never empty.
                                if(zipCode == null || zipCode.equals(""))
                                {
                                    zipCode = "12345";
                                }

                                Intent i = new Intent();
                                i.putExtra("DISPLAY_NAME", DisplayName);
                                i.putExtra("COMPANY", Company);
                                // Dashes are removed from the number, so "555-123-4567" becomes
                                // "5551234567". Other separators are kept.
                                i.putExtra("MOBILE", cNumber.replace("-", ""));
                                i.putExtra("EMAIL", emailAddress);
                                // A trimmed postcode longer than 5 characters is cut to its first
                                // 5, so "12345-6789" becomes "12345". A shorter one is returned
                                // without trimming.
                                i.putExtra("ZIPCODE", zipCode.trim().length() > 5?zipCode.trim().substring(0, 5):zipCode);
                                i.putExtra("ID", ContactId);
                                
                                // The caller reads the extras DISPLAY_NAME, COMPANY, MOBILE,
                                // EMAIL, ZIPCODE and ID.
                                setResult(RESULT_OK,i);
                                finish();
                        }
                        else
                        {
                            // The picked contact returned no row, so the result is
                            // RESULT_CANCELED.
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                        // finish() does not end this method, so the contact cursor is still closed
                        // on both paths.
                        c.close();
                        break;
                    default:
                        break;
                }
            }
        }
        else
        {
            setResult(RESULT_CANCELED);
            finish();   
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This undoes the add in onCreate.
        if (Utils.screen_al != null)
            Utils.screen_al.remove(this);
    }
}

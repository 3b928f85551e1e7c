/*
 * Shows one business passed in through the fragment arguments and wires three taps: calling its
 * first contact number, texting the signed-in user's emergency contact a message about the
 * business, and opening the business location in a maps app. onCreateView must run before
 * onViewCreated, because it creates the helper and fetches the identity manager that onViewCreated
 * reads. A call tap goes to checkPermissions, which either runs callIntent at once or asks the
 * system for CALL_PHONE. The answer to that request arrives in onRequestPermissionsResult, which
 * runs callIntent when the permission is granted. m_numberURI and m_shareBody are filled in
 * onViewCreated and read later by the click handlers.
 */
package com.tallevel.vehiclo.fragments.client;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.user.IdentityManager;
import com.brivofen.vehiclo.db.model.Business;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.models.BusinessHolder;
import com.tallevel.vehiclo.util.VehicloAppConstants;
import com.tallevel.vehiclo.util.VehicloUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessInformationFragment extends Fragment {
    private final int CALL_PHONE_REQUEST_CODE = 0;
    private IdentityManager identityManager;
    /**
     * Holds "tel:" plus the first number from getContacts. It is set only in the branch that also
     * attaches the call listener, so callIntent only runs after it has been filled.
     */
    private String m_numberURI;
    /**
     * Text placed in the emergency SMS: three string resources joined with the business name, its
     * contact and the geo web string.
     */
    private String m_shareBody;

    /**
     * Created in onCreateView; onViewCreated and checkPermissions call it and need it to be
     * non-null.
     */
    private VehicloUtils vehicloUtils = null;


    public BusinessInformationFragment() {
        // Required empty public constructor
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_business_information, container, false);
        // Both the helper and identityManager must exist before onViewCreated, which reads them
        // straight away.
        vehicloUtils = new VehicloUtils();
        //Get AWS Mobile Client
        final AWSMobileClient awsMobileClient = AWSMobileClient.defaultMobileClient();
        //Get Identity Manager
        identityManager = awsMobileClient.getIdentityManager();
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        Bundle args = getArguments();
        // The caller must store a BusinessHolder under the key "CurrBusiness"; if the arguments
        // are missing, this line throws.
        Business currBusiness = ((BusinessHolder)args.getSerializable("CurrBusiness")).getBusiness();

        final String address_txt = currBusiness.getStreetAddr();
        final String contact = currBusiness.getContact();
        // For example, an opening hour of "9:00" and a closing hour of "18:00" give "9:00 to
        // 18:00".
        final String time = currBusiness.getOpeningHr() + " to " + currBusiness.getClosingHr();
        final String holiday = currBusiness.getHoliday();

        m_shareBody  =  getResources().getString(R.string.emergency_message_body_1) + currBusiness.getBusinessName() +
                getResources().getString(R.string.emergency_message_body_2) + " " + currBusiness.getContact() +
                getResources().getString(R.string.emergency_message_body_3) + " " + vehicloUtils.getGeoWebString(currBusiness);

        final String webStringURI = vehicloUtils.getGeoWebString(currBusiness);

        final String timeWithHoliday;

        // Any holiday value that does not contain "None" is appended with " Closed". For example,
        // "Sunday" gives "9:00 to 18:00 Sunday Closed". A null holiday throws here.
        if(!holiday.contains("None"))
            timeWithHoliday =  time + " " + holiday + " Closed";
        else
            timeWithHoliday =  time;

        //Set Make List
        TextView vehicleMakes = (TextView)view.findViewById(R.id.vehicleMake);
        String concatenatedMakes =  vehicloUtils.getConcatenatedString(currBusiness.getVehicleMakeList(), " - ");
        // When the helper returns null, the TextView keeps the text set in its layout.
        if(concatenatedMakes != null) {
            vehicleMakes.setText(concatenatedMakes);
        }

        //Set Service Type
        TextView serviceType = (TextView)view.findViewById(R.id.serviceType);
        String concatenatedService = vehicloUtils.getConcatenatedString(currBusiness.getBusinessTypeList(), " - ");
        if(concatenatedService != null)
            serviceType.setText(concatenatedService);

        // Phone number to call
        final TextView phone_number = (TextView)view.findViewById(R.id.phone_number);
        // Place address text view
        TextView address_text = (TextView)view.findViewById(R.id.address);
        address_text.setText(address_txt);
        // OR-ing in UNDERLINE_TEXT_FLAG adds the underline and keeps the flags already set on the
        // paint.
        address_text.setPaintFlags(address_text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Place opening/closing time
        TextView time_text = (TextView)view.findViewById(R.id.time_text);
        time_text.setText(timeWithHoliday);

        // Second card
        View second_card = view.findViewById(R.id.second_card);

        // A null contact, or one containing "Contact", counts as having no number. The text then
        // shows no_call_details and the second card gets no click listener, so the call path
        // cannot start.
        if (contact != null && ! contact.contains("Contact")) {
            phone_number.setText(contact);

            phone_number.setPaintFlags(phone_number.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // Only the first element returned by getContacts is dialled; any further numbers are
            // ignored.
            m_numberURI = "tel:" + vehicloUtils.getContacts(contact)[0];
            second_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This code must match the case in onRequestPermissionsResult so that a
                    // granted request leads back to callIntent.
                    int REQUEST_TAG = VehicloAppConstants.CALL_PERMISSION_REQUEST_RESULT;
                    String permission = Manifest.permission.CALL_PHONE;
                    // This text becomes the end of the "You need to grant access to ..." prompt
                    // built in checkPermissions.
                    String message = "call this business now";
                    String contactAction = "CALL";
                    checkPermissions(permission, message, REQUEST_TAG, contactAction);
                }
            });
        } else {
            phone_number.setText(R.string.no_call_details);
        }

        // Emergency contact
        String emergencyNumberForText = identityManager.getmLoggedInUser().getEmergencyContact();
        view.findViewById(R.id.emergencyLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guest check comes first: a user with the guest email id gets a sign-in
                // dialog and no SMS is opened.
                if(identityManager.getmLoggedInUser().getEmailId().equals("guest@guest.com")){
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getActivity().getString(R.string.app_name))
                            .setMessage(R.string.signin_required)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(R.string.ok_string, null).show();
                }
                else {
                    // A null or empty emergency number shows a toast instead of opening an SMS
                    // app.
                    if (emergencyNumberForText != null && !emergencyNumberForText.isEmpty()) {
                        Uri sms_uri = Uri.parse("smsto:" + emergencyNumberForText);
                        Intent sms_intent = new Intent(Intent.ACTION_SENDTO, sms_uri);
                        // The "sms_body" extra pre-fills the SMS app's message with m_shareBody.
                        sms_intent.putExtra("sms_body", m_shareBody);
                        startActivity(sms_intent);
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.no_emergency_details_message), Toast.LENGTH_LONG).show();

                    }
                }
            }
        });


        // Third card
        view.findViewById(R.id.third_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Navigation leaves the app, so it starts only after the user confirms; choosing
                // "no" just closes the dialog.
                new android.app.AlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.app_name))
                        .setMessage(R.string.confirmation_navigation)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                //YES
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webStringURI));
                                // Pinning the Maps activity throws ActivityNotFoundException when
                                // that app is missing. The catch then retries without a class, so
                                // any app that handles the URI can open it. When none does, the
                                // user is asked to install a maps app, and a store app that is
                                // present opens the Maps page.
                                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                                try{
                                    startActivity(intent);
                                }
                                catch(ActivityNotFoundException ex)  {
                                    try {
                                        Intent unrestrictedIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webStringURI));
                                        startActivity(unrestrictedIntent);
                                    }
                                    catch (ActivityNotFoundException innerEx) {
                                        Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.install_maps_app), Toast.LENGTH_LONG).show();
                                        Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
                                        // Checking resolveActivity first keeps startActivity from
                                        // throwing a third ActivityNotFoundException when no app
                                        // can open the store URI.
                                        if (storeIntent.resolveActivity(getActivity().getPackageManager()) != null)
                                            startActivity(storeIntent);
                                    }
                                }

                            }})
                        .setNegativeButton(android.R.string.no, null).show();
            }
        });
    }




    /**
     * Request For Application Permission
     * @param permission
     * @param message
     * @param REQUEST_TAG
     */
    private void checkPermissions(String permission, String message, final int REQUEST_TAG, String contactAction){
        // requiredPermission collects prompt texts and permissionsList collects the permissions
        // still to request. The helper decides what goes into permissionsList; when that list
        // stays empty, nothing is requested and callIntent runs at once.
        List<String> requiredPermission = new ArrayList<>();
        final List<String> permissionsList = new ArrayList<String>();
        if (!vehicloUtils.addPermission(getActivity(), permissionsList, permission)) {
            requiredPermission.add(message);
        }
        if (permissionsList.size() > 0) {
            if (requiredPermission.size() > 0) {
                // With one message this reads "You need to grant access to call this business
                // now"; any further messages would be joined with ", ".
                String givePermissionMessage = "You need to grant access to " + requiredPermission.get(0);
                for (int i = 1; i < requiredPermission.size(); i++)
                    givePermissionMessage = givePermissionMessage + ", " + requiredPermission.get(i);
                vehicloUtils.showMessageOKCancel(getActivity(), givePermissionMessage,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The system request is sent only after the user presses OK. Its
                                // result returns to onRequestPermissionsResult with REQUEST_TAG.
                                requestPermissions(
                                        permissionsList.toArray(new String[permissionsList.size()]),
                                        REQUEST_TAG);
                            }
                        });
                // Returning here keeps callIntent from running before the user has answered the
                // prompt.
                return;
            }
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_TAG);
            // Same reason: the call waits for the permission result callback.
            return;
        } else {
            callIntent();
        }
    }



    /**
     * Intent To Call to Selected Number
     */
    private void callIntent(){
        // The call is placed only after the user confirms in this dialog; "no" does nothing.
        new android.app.AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.app_name))
                .setMessage(R.string.confirmation_calling)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Make a call with know Number
                        //YES
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        if( !m_numberURI.isEmpty() ) {
                            // Logging the event needs exactly one colon. For "tel:5551234",
                            // separated[1] is "5551234"; a URI with more colons is still dialled
                            // but not counted.
                            String[] separated = m_numberURI.split(":");
                            if(separated != null && separated.length == 2)
                                VehicloUtils.generateCustomEvent("GarageCallCount", separated[1]);
                            // Only the part before the first comma is dialled, so "tel:5551234,9"
                            // dials "tel:5551234".
                            callIntent.setData(Uri.parse(m_numberURI.split(",")[0]));
                            // The call is started from the application context, not an Activity,
                            // which Android only allows with FLAG_ACTIVITY_NEW_TASK.
                            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // ACTION_CALL needs CALL_PHONE, so the grant is checked again at dial
                            // time. If it has been revoked, the method returns without a message.
                            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            getActivity().getApplicationContext().startActivity(callIntent);
                        } else {
                            Toast.makeText(getContext().getApplicationContext(), getResources().getString(R.string.no_call_details), Toast.LENGTH_SHORT).show();
                        }
                    }})
                .setNegativeButton(android.R.string.no, null).show();
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case VehicloAppConstants.CALL_PERMISSION_REQUEST_RESULT: {
                // The map starts with CALL_PHONE marked as granted and is then overwritten by the
                // real results. If the results arrays come back empty, the seeded value stands and
                // the call dialog still opens, where the check before dialling applies.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for CALL_PHONE
                if (perms.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    callIntent();
                } else {
                    Toast.makeText(getActivity(), "Permission is Denied, cannot proceed", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            // Request codes other than the call permission are handed to the base Fragment
            // implementation.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Clears the target fragment link (with request code -1) when state is saved; nothing is
        // written to outState.
        setTargetFragment(null, -1);
    }
}

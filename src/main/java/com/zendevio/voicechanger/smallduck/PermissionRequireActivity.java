/*
 * Gates entry to MainActivity behind two groups of permissions and shows, for each group, a badge
 * with how many are still missing. The first group is the runtime permissions in listPermission,
 * counted by checkStatePermission1 and requested through requestPermissions. The second is
 * write-system-settings and draw-over-apps access, read in checkPermission2 and granted on system
 * settings screens. Results return through onRequestPermissionsResult and onActivityResult, which
 * re-read the state and update the flags, badges and button labels. Entry needs the first group
 * plus write-settings access, while overlay access only affects the second badge and button label.
 */
package com.zendevio.voicechanger.smallduck;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dravoria.voicechanger.MainActivity;
import com.zendevio.voicechanger.R;
import com.zendevio.voicechanger.utils.Helpers;

public class PermissionRequireActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request codes are all distinct, so each result callback can tell which request or screen
     * returned; MY_PERMISSIONS_REQUEST goes with requestPermissions, the other three with
     * startActivityForResult.
     */
    public static final int MY_PERMISSIONS_REQUEST = 127;
    public static final int PERMISSION_WRITE_SETTING = 126;
    public static final int PERMISSION_DRAW_ON_APP = 128;
    public static final int PERMISSION_STORAGE = 124;
    Button btSet1, btSet2, btStart, btNumberPermissionSwipe, btNumberPermissionNormal;
    /**
     * isPerSe1 means both entries of listPermission are granted, isPerSe2 that the app may write
     * system settings, isPermissionDrawOnApp that it may draw over other apps; all start false.
     */
    boolean isPerSe1 = false, isPerSe2 = false, isPermissionDrawOnApp = false;
    /**
     * Number of listPermission entries not granted at the last checkStatePermission1, so 0 to 2;
     * it is the number shown on btNumberPermissionNormal.
     */
    int numberPermissionDenied;
    /**
     * Order matters: onRequestPermissionsResult handles indexes 0 and 1 separately.
     */
    String[] listPermission={Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_require);
        Helpers.setColorStatusBar(this, R.color.black);
        // Views must be bound before the checks, because checkStatePermission1 and
        // checkPermission2 write to the badges and buttons.
        initView();
        // Passing false means check only, so no request or settings screen opens on launch.
        checkPermission1(false);
        checkPermission2(false);
        // finish does not return, so the badge code below still runs on a screen that is closing.
        if (isPerSe1 && isPerSe2) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        if (isPerSe1) btNumberPermissionNormal.setVisibility(View.GONE);
        else btNumberPermissionNormal.setVisibility(View.VISIBLE);
        // The second badge counts the missing ones among write-settings and overlay access: one
        // missing shows 1, both show 2, none hides it. For example, write-settings granted but
        // overlay not shows 1.
        if (!isPerSe2 || !isPermissionDrawOnApp) {
            btNumberPermissionSwipe.setVisibility(View.VISIBLE);
            if (!isPermissionDrawOnApp && isPerSe2) {
                btNumberPermissionSwipe.setText("1");
            } else {
                if (isPermissionDrawOnApp && !isPerSe2) {
                    btNumberPermissionSwipe.setText("1");
                } else {
                    if (!isPermissionDrawOnApp && !isPerSe2) {
                        btNumberPermissionSwipe.setText("2");
                    }
                }
            }

        } else btNumberPermissionSwipe.setVisibility(View.GONE);
    }

    private void checkPermission2(boolean isButtonClick) {
        // The checks below exist only from API 23 (M), so older versions set both flags true
        // without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            isPerSe2 = true;
            isPermissionDrawOnApp = true;
        } else {
            // Here the flags are only ever set true; onActivityResult is where they are re-read
            // and can go back to false.
            if (Settings.System.canWrite(this)) {
                isPerSe2 = true;
            }
            if (Settings.canDrawOverlays(getBaseContext())) {
                isPermissionDrawOnApp = true;
            }

            // One click asks for one thing: write-settings first, and only once it is granted does
            // a later click move on to overlay access. Each screen reports back to
            // onActivityResult under its own request code.
            if (!isPerSe2 && isButtonClick) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, PERMISSION_WRITE_SETTING);
            } else {
                if (isPerSe2 && isButtonClick)
                    if (!isPermissionDrawOnApp && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.canDrawOverlays(getBaseContext())) {
                            isPermissionDrawOnApp = true;
                        } else {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + getPackageName()));
                            startActivityForResult(intent, PERMISSION_DRAW_ON_APP);
                        }
                    }
            }
            // When both accesses are granted the second button gets the done label.
            if (isPerSe2 && isPermissionDrawOnApp) {
                btSet2.setText(R.string.require_permission_10);
            }
        }
    }

    private void checkPermission1(boolean isButtonClick) {
       // A click does not recheck; it relies on isPerSe1 from the last checkStatePermission1,
       // which onCreate and each permission result refresh.
       if(!isButtonClick)checkStatePermission1();


        if (!isPerSe1 && isButtonClick) {
            // Both listed permissions are requested together, and the answer arrives in
            // onRequestPermissionsResult under MY_PERMISSIONS_REQUEST.
            ActivityCompat.requestPermissions(this, listPermission, MY_PERMISSIONS_REQUEST);
        }

        Log.d("xxxxx","numberPermissionDenied: " + numberPermissionDenied);
    }
    private void checkStatePermission1(){
        // The count restarts from zero on each call so repeated checks don't add up; the badge is
        // updated inside the loop as each denied entry is found and set again after it.
        numberPermissionDenied = 0;
        for (String item : listPermission){
            if (ContextCompat.checkSelfPermission(this, item)
                    != PackageManager.PERMISSION_GRANTED) {
                numberPermissionDenied++;
                btNumberPermissionNormal.setText("" + numberPermissionDenied);
                btNumberPermissionNormal.setVisibility(View.VISIBLE);
            }

        }

        // Example: storage granted and audio denied gives a count of 1, isPerSe1 false and a badge
        // reading 1; both granted gives 0, the done label in blue and no badge.
        if (numberPermissionDenied == 0) {
            isPerSe1 = true;
            btSet1.setText(R.string.require_permission_10);
            btSet1.setTextColor(Color.BLUE);
            btNumberPermissionNormal.setVisibility(View.GONE);
        } else {
            isPerSe1 = false;
            btNumberPermissionNormal.setText("" + numberPermissionDenied);
            btNumberPermissionNormal.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        btSet1 = findViewById(R.id.btSet1RequirePermission);
        btSet2 = findViewById(R.id.btSet2RequirePermission);
        btStart = findViewById(R.id.btStartRequirePermission);
        btNumberPermissionSwipe = findViewById(R.id.btNumberPermissionSwipe);
        btNumberPermissionNormal = findViewById(R.id.btNumberPermissionNormal);

        // Only the three action buttons take clicks; the two badges only display counts.
        btSet1.setOnClickListener(this);
        btSet2.setOnClickListener(this);
        btStart.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btSet1RequirePermission:

                checkPermission1(true);
                break;
            case R.id.btSet2RequirePermission:
                checkPermission2(true);
                break;
            case R.id.btStartRequirePermission:
                // Overlay access is not required to continue; only the runtime permissions and
                // write-settings access are.
                if (isPerSe1 && isPerSe2) {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                } else {

                    // The dialog's only button opens this app's details page in system settings,
                    // and the return lands in onActivityResult under PERMISSION_STORAGE, which
                    // rechecks only the runtime permissions.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.app_name);
                    builder.setMessage(R.string.require_permission_9);
                    builder.setNegativeButton(R.string.require_permission_10, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, PERMISSION_STORAGE);
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If either permission is still missing after the details screen, nothing is updated, so
        // the badge keeps its last count.
        if (requestCode == PERMISSION_STORAGE) {
            Log.d("xxxx", "result: PERMISSION_STORAGE");

            // Both entries of listPermission must be granted on this path.
            if (ContextCompat.checkSelfPermission(PermissionRequireActivity.this, listPermission[0])
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(PermissionRequireActivity.this, listPermission[1])
                    == PackageManager.PERMISSION_GRANTED) {
                isPerSe1 = true;
                btSet1.setText(R.string.require_permission_10);
                btSet1.setTextColor(Color.BLUE);
                btNumberPermissionNormal.setVisibility(View.GONE);
            }

        }
        // Overlay state is re-read rather than just set, so revoking it on that screen clears the
        // flag; the badge then follows the same one-or-two rule as onCreate.
        if (requestCode == PERMISSION_DRAW_ON_APP) {
            Log.d("xxxx", "result: PERMISSION_DRAW_ON_APP");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                isPermissionDrawOnApp = Settings.canDrawOverlays(getBaseContext());
                if (isPerSe2 && isPermissionDrawOnApp) {
                    btSet2.setText(R.string.require_permission_10);
                    btSet2.setTextColor(Color.BLUE);
                    btNumberPermissionSwipe.setVisibility(View.GONE);
                } else {
                    btNumberPermissionSwipe.setVisibility(View.VISIBLE);
                    if (!isPermissionDrawOnApp && isPerSe2) {
                        btNumberPermissionSwipe.setText("1");
                    } else {
                        if (isPermissionDrawOnApp && !isPerSe2) {
                            btNumberPermissionSwipe.setText("1");
                        } else {
                            if (!isPermissionDrawOnApp && !isPerSe2) {
                                btNumberPermissionSwipe.setText("2");
                            }
                        }
                    }
                }
            }
        }
        // Write-settings state is re-read, and this path opens nothing further, so after granting
        // it the user taps the second button again to reach overlay access.
        if (requestCode == PERMISSION_WRITE_SETTING) {
            Log.d("xxxx", "result: PERMISSION_WRITE_SETTING");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                isPerSe2 = Settings.System.canWrite(this);
                if (isPerSe2 && isPermissionDrawOnApp) {
                    btSet2.setText(R.string.require_permission_10);
                    btSet2.setTextColor(Color.BLUE);
                    btNumberPermissionSwipe.setVisibility(View.GONE);

                } else {
                    btNumberPermissionSwipe.setVisibility(View.VISIBLE);
                    if (!isPermissionDrawOnApp && isPerSe2) {
                        btNumberPermissionSwipe.setText("1");
                    } else {
                        if (isPermissionDrawOnApp && !isPerSe2) {
                            btNumberPermissionSwipe.setText("1");
                        } else {
                            if (!isPermissionDrawOnApp && !isPerSe2) {
                                btNumberPermissionSwipe.setText("2");
                            }
                        }
                    }
                }
            }
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results under any other request code are only passed to the superclass.
        if (requestCode == MY_PERMISSIONS_REQUEST){
            // Indexes 0 and 1 get the same handling for the two entries of listPermission; any
            // further entry would only trigger the recheck at the end of the loop.
            for (int i = 0; i < permissions.length; i++) {
                if (i == 0) {
                    Log.d("xxxxx", permissions[0]);
                    Integer isActive = null;
                    // An empty result array counts as a denial.
                    if (grantResults.length > 0
                            && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        isActive = 1;
                    }

                    if (isActive == null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // After a denial, a true rationale means the prompt can still be
                            // shown, so a short toast is enough; false means the system will not
                            // prompt again, so a dialog sends the user to the app details page.
                            boolean showRationale = shouldShowRequestPermissionRationale(permissions[i]);
                            Log.d("xxxxx", "showRationale: " + showRationale);
                            if (showRationale) {
                                Toast.makeText(this, R.string.permisstion, Toast.LENGTH_SHORT).show();
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setTitle(R.string.request_permission);
                                builder.setNegativeButton(R.string.grant_permission, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        // This reuses PERMISSION_STORAGE, so returning from
                                        // settings goes through the same recheck.
                                        startActivityForResult(intent, PERMISSION_STORAGE);
                                        dialog.dismiss();
                                    }
                                });
                                builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                            }
                        }
                    }
                    Log.d("xxxx", "numberPermissionDenied :" + numberPermissionDenied);
                }
                // Same handling for the second entry; if both are denied without a rationale, two
                // dialogs are shown.
                if (i == 1) {
                    Log.d("xxxxx", permissions[1]);
                    Integer isActive = null;
                    if (grantResults.length > 0
                            && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        isActive = 1;
                    }
                    if (isActive == null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            boolean showRationale = shouldShowRequestPermissionRationale(permissions[i]);
                            Log.d("xxxxx", "showRationale: " + showRationale);
                            if (showRationale) {
                                Toast.makeText(this, R.string.permisstion, Toast.LENGTH_SHORT).show();
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setTitle(R.string.request_permission);
                                builder.setNegativeButton(R.string.grant_permission, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivityForResult(intent, PERMISSION_STORAGE);
                                        dialog.dismiss();
                                    }
                                });
                                builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                            }
                        }
                    }
                    Log.d("xxxx", "numberPermissionDenied :" + numberPermissionDenied);
                }

                // Runs once per entry inside the loop, recounting all of listPermission each time
                // and refreshing isPerSe1 and the first badge.
                checkStatePermission1();

            }
        }
    }
}

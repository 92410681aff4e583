/*
 * Click handler for the main screen's controls, where the action number set at construction
 * decides what a tap does. Actions 0 to 2 build a Bundle from the shared MainActivity.itemConfig
 * and show a brush, border or background dialog with the activity registered as its listener.
 * Actions 3 and 4 sync the edged and mirror switches into itemConfig. The other actions dismiss
 * dialogs, open the facets spinner, open the current item or reset zoom, and any unlisted number
 * launches the gallery to load an image. Each case reads itemConfig at click time, so a dialog
 * shows the values current at that moment.
 */
package app.events;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;

import com.aw.mandalaapp.MainActivity;
import com.aw.mandalaapp.R;

import app.color.FileHelper;
import app.color.ViewHelper;
import app.dialog.BackgroundOptionsDialog;
import app.dialog.BorderOptionsDialog;
import app.dialog.BrushOptionsDialog;
import app.drawing.ItemConfig;

public final class MainActionListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public MainActionListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch(action) {
            case 0: {
                // brush options dialog
                ItemConfig settings = MainActivity.itemConfig;
                BrushOptionsDialog dialog = new BrushOptionsDialog();
                Bundle bundle = new Bundle();
                int amountOfColors;
                // In nested mode the colour count comes from the inner segments instead of the
                // outer ones.
                if (settings.nested) {
                    amountOfColors = settings.innerSegments;
                } else {
                    amountOfColors = settings.segments;
                }
                // Mirroring doubles the count: for example, 8 segments mirrored give 16 colours.
                bundle.putInt("amountOfColorfulColors", settings.mirrored ? amountOfColors * 2 : amountOfColors);
                bundle.putBoolean("colorfulMode", settings.colorful);
                bundle.putBoolean("scratchMode", settings.scratchMode);
                int[] brushColors = settings.brushColors;
                // The dialog gets its own copy of brushColors, so writes to the bundle's array
                // cannot change itemConfig's array.
                int[] colorsCopy = new int[brushColors.length];
                System.arraycopy(brushColors, 0, colorsCopy, 0, brushColors.length);
                bundle.putIntArray("brushColors", colorsCopy);
                bundle.putFloat("brushSize", settings.width);
                float borderSize = settings.totalWidth;
                float brushSize = settings.width;
                // The fraction is the width beyond the brush relative to the brush: totalWidth 15
                // and width 10 give (15 - 10) / 10 = 0.5. Under float rules, a width of 0 yields
                // Infinity or NaN.
                bundle.putFloat("brushBorderFraction", (borderSize - brushSize) / brushSize);
                dialog.setArguments(bundle);
                // The check keeps the activity from being added twice to the dialog's listener
                // list.
                if (!dialog.listeners.contains(activity)) {
                    dialog.listeners.add(activity);
                }
                dialog.show(activity.getSupportFragmentManager(), "BrushOptionsDialog");
                break;
            }
            case 1: {
                // border options dialog
                ItemConfig settings = MainActivity.itemConfig;
                BorderOptionsDialog dialog = new BorderOptionsDialog();
                Bundle bundle = new Bundle();
                bundle.putBoolean("borderMode", settings.outlined);
                bundle.putInt("borderColor", settings.borderColor);
                bundle.putFloat("borderSize", settings.totalWidth);
                bundle.putFloat("brushSize", settings.width);
                dialog.setArguments(bundle);
                if (!dialog.listeners.contains(activity)) {
                    dialog.listeners.add(activity);
                }
                dialog.show(activity.getSupportFragmentManager(), "BorderOptionsDialog");
                break;
            }
            case 2: {
                // background options dialog, not available while editing
                if (activity.editingImage) {
                    ViewHelper.showToast(activity, R.string.featNoteEdit, Toast.LENGTH_SHORT);
                } else {
                    ItemConfig settings = MainActivity.itemConfig;
                    BackgroundOptionsDialog dialog = new BackgroundOptionsDialog();
                    Bundle bundle = new Bundle();
                    // In scratch mode the dialog is seeded with the scratch background, as
                    // updateControls shows it.
                    bundle.putInt("backgroundColor", settings.scratchMode ? settings.scratchBackgroundColor : settings.backgroundColor);
                    dialog.setArguments(bundle);
                    if (!dialog.listeners.contains(activity)) {
                        dialog.listeners.add(activity);
                    }
                    dialog.show(activity.getSupportFragmentManager(), "BackgroundOptionsDialog");
                }
                break;
            }
            case 3:
                // Action 3 copies the edged switch into itemConfig.constrained.
                SwitchCompat swEdged = activity.findViewById(R.id.swEdged);
                if(swEdged != null) {
                    // A tap on another view flips the switch first; a tap on the switch itself has
                    // already toggled it, so only its state is read. If the switch is not found,
                    // constrained is set to true.
                    if(view != swEdged) {
                        swEdged.setChecked(!swEdged.isChecked());
                    }
                    MainActivity.itemConfig.constrained = swEdged.isChecked();
                } else {
                    MainActivity.itemConfig.constrained = true;
                }
                break;
            case 4:
                // Action 4 handles the mirror switch the same way as action 3, writing to
                // itemConfig.mirrored.
                SwitchCompat swMirror = activity.findViewById(R.id.swMirror);
                if(swMirror != null) {
                    if(view != swMirror) {
                        swMirror.setChecked( !swMirror.isChecked());
                    }
                    MainActivity.itemConfig.mirrored = swMirror.isChecked();
                } else {
                    MainActivity.itemConfig.mirrored = true;
                }
                // Palette colours and the brush preview are refreshed after a mirror change only
                // while colourful mode is on.
                if(MainActivity.itemConfig.colorful) {
                    MainActivity.itemConfig.updatePaletteColors();
                    activity.updateBrushPreview(activity.brushButton);
                }
                break;
            case 5:
                activity.aboutDialog.setVisible(false);
                break;
            // Actions 6 and 8 both dismiss the action dialog.
            case 6:
                activity.dismissActionDialog();
                break;
            case 7:
                // The spinners are bound on first use; bindSpinners must leave facetsSpinner
                // non-null, or performClick throws.
                if(activity.facetsSpinner == null) {
                    activity.bindSpinners();
                }
                activity.facetsSpinner.performClick();
                break;
            case 8:
                activity.dismissActionDialog();
                break;
            case 9:
                // Opening the current item is tried only on API 24 (N) and above, and on older
                // versions the tap does nothing. On failure the error text is set on the action
                // dialog and the dialog is redrawn.
                if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    boolean success = FileHelper.openItem(activity, MainActivity.itemConfig.currentItem);
                    String error = success ? "" : activity.getResources().getString(R.string.errorOpenFileFailed);
                    if (!success) {
                        activity.actionDialog.setError(error);
                        activity.actionDialog.invalidate();
                    }
                }
                break;
            case 10:
                activity.resetZoom();
                break;
            default:
                // load an existing image, asking for read permission first where needed
                int permission;
                // Read permission is requested only from API 24 up to, but not including, API 30
                // (R), and only when it is not granted yet; request code 2 tags the reply. Other
                // versions, or a permission already granted, go straight to the gallery.
                if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N
                        && Build.VERSION_CODES.R > Build.VERSION.SDK_INT
                        && activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permission = PackageManager.PERMISSION_DENIED;
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            2);
                } else {
                    permission = PackageManager.PERMISSION_GRANTED;
                }
                // When a request was just sent, this tap launches nothing.
                if (permission == PackageManager.PERMISSION_GRANTED) {
                    // pendingLoad is set before the gallery launches, so the flag is already true
                    // when the result comes back.
                    MainActivity.pendingLoad = true;
                    activity.galleryLauncher.launch(activity.galleryIntent, null);
                }
                break;
        }
    }
}

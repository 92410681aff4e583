/*
 * Builds the export options dialog: a switch, column and row seek bars with their count labels,
 * and an export size field, all seeded from the fragment's arguments. A missing count defaults to
 * 1 and a missing size defaults to the smaller display side. These defaults are written back into
 * the arguments Bundle, which the OK handler, ExportClickListener, receives along with the bars
 * and the size field. Moving either seek bar relabels its count and turns the switch on, while
 * clicks on the switch go to SizeToggleListener, which is given both bars, their change listeners
 * and their labels. The size field is capped at 5000 as the user types.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.aw.mandalaapp.R;

import java.util.LinkedList;

import app.drawing.ItemConfig;
import app.events.DialogOptionListener;
import listener.BlendListener;
import app.util.DisplayUtils;

public class ExportOptionsDialogFragment extends DialogFragment {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    public final LinkedList<BlendListener> listeners = new LinkedList<>();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without arguments, or without the "config" entry checked below, a plain empty Dialog is
        // returned instead of the options layout.
        if (args == null) return new Dialog(requireContext());

        ItemConfig config = (ItemConfig) args.getSerializable("config");
        if (config == null) return new Dialog(requireContext());

        AlertDialog.Builder builder =
                new AlertDialog.Builder(requireActivity(), R.style.OptionsDialogTheme);
        // Get the layout inflater
        LayoutInflater inflater = requireActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        LinearLayout layout = (LinearLayout)
            inflater.inflate(R.layout.overlay_export_options, null);

        // Default size
        Point outSize = DisplayUtils.getDisplaySize(requireContext());
        // The shorter display side is the default export size and also the fallback when the typed
        // size can't be parsed; on a 1080 by 2340 display it is 1080.
        final int minSize = Math.min(outSize.x, outSize.y);

        final SwitchCompat switchActive =
                layout.findViewById(R.id.swActive);
        final SeekBar columnBar =
                layout.findViewById(R.id.sbColumnCount);
        final SeekBar rowBar =
                layout.findViewById(R.id.sbRowCount);
        final TextView columnCountText =
                layout.findViewById(R.id.txtColumnCount);
        final TextView rowCountText =
                layout.findViewById(R.id.txtRowCount);

        // A value of -1 marks a missing count; it is replaced by 1 and stored back into args so
        // later readers of the Bundle see the same value.
        int columnCount = args.getInt("columnCount", -1);
        int rowCount = args.getInt("rowCount", -1);
        if(columnCount == -1) {
            columnCount = 1;
            args.putInt("columnCount", columnCount);
        }
        if(rowCount == -1) {
            rowCount = 1;
            args.putInt("rowCount", rowCount);
        }
        // Bars are zero-based, so a count of 3 maps to progress 2 and the labels add the 1 back.
        // Progress is set before the listeners are attached, so restoring it does not force the
        // switch on.
        columnBar.setProgress(columnCount - 1);
        rowBar.setProgress(rowCount - 1);
        // Enable the switch if either count is above one
        switchActive.setChecked(1 < columnCount || 1 < rowCount);

        columnCountText.setText(getString(R.string.txtInteger, columnCount));
        rowCountText.setText(getString(R.string.txtInteger, rowCount));

        int exportSize = args.getInt("exportSize", -1);
        if(exportSize == -1) {
            exportSize = minSize;
            args.putInt("exportSize", exportSize);
        }

        final EditText editExportSize =
                layout.findViewById(R.id.editExportSize);
        editExportSize.setText(getString(R.string.txtInteger, exportSize));

        // Any progress change, whether from the user or from code, relabels the column count and
        // checks the switch, even when the count falls back to 1.
        final SeekBar.OnSeekBarChangeListener onColumnBarChanged =
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                            boolean fromUser) {
                        columnCountText.setText(getString(R.string.txtInteger,
                                progress +  1));
                        switchActive.setChecked(true);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) { }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) { }
                };
        columnBar.setOnSeekBarChangeListener(onColumnBarChanged);

        final SeekBar.OnSeekBarChangeListener onRowBarChanged =
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                            boolean fromUser) {
                        rowCountText.setText(getString(R.string.txtInteger,
                                progress +  1));
                        switchActive.setChecked(true);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) { }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) { }
                };
        rowBar.setOnSeekBarChangeListener(onRowBarChanged);

        // Clamp the input size on change of text for the field
        editExportSize.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start,
                    int count, int after) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before,
                    int count) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field is left alone so the user can clear it while typing a new value.
                if(editable.toString().length() < 1) return;

                // Size starts at minSize and changed starts at true, so text that fails to parse
                // is replaced with the default size.
                int size = minSize;
                boolean changed = true;
                try {
                    size = Integer.parseInt(editable.toString());
                    // Typing 6000 rewrites the field to 5000; that setText runs this watcher
                    // again, which parses 5000, sets changed to false and stops the loop.
                    if(5000 < size) {
                        changed = true;
                        size = 5000;
                    }
                    else changed = false;
                }
                catch(Exception ex) {}

                if(changed) {
                    editExportSize.setText(getString(R.string.txtInteger, size));
                }
            }
        });

        switchActive.setOnClickListener(new SizeToggleListener(this,
                switchActive, columnBar, rowBar, onColumnBarChanged,
                onRowBarChanged, columnCountText, rowCountText));
        // OK hands the size field, minSize, args and both bars to ExportClickListener; Cancel uses
        // the shared DialogOptionListener.optionSix.
        builder.setView(layout)
            // Add action buttons
            .setPositiveButton(android.R.string.ok,
                    new ExportClickListener(this, editExportSize, minSize,
                    args, columnBar, rowBar))
            .setNegativeButton(android.R.string.cancel,
                    DialogOptionListener.optionSix);
        return builder.create();
    }
}

/*
 * Shows the eraser controls of a cut-out editor: size and hardness seek bars, eraser, redraw and
 * zoom mode buttons, and undo and redo buttons, which report to an EraserListener or an
 * UndoRedoListener set from outside. Start values travel through newInstance arguments, are read
 * in onCreate and are applied in onCreateView before any seek bar listener exists. attachView
 * hands the listener this fragment as an EraserView, through which undo, redo and the zoom icon
 * can be updated. A local broadcast can switch toggle mode, which rebinds the eraser and redraw
 * clicks and then replays the current one.
 */
package app.filter.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.filter.view.eraser.EraserView;
import app.filter.view.eraser.UndoRedoListener;
import app.filter.view.eraser.ZoomView;

import filtersforselfie.sweet.face.camera.R;

/**
 * Holds plain view references found in onCreateView; each stays null until the view is built,
 * which is why the EraserView and ZoomView methods check them before use.
 */
public class EraserFragment extends Fragment implements EraserView, ZoomView {
	public EraserListener listener;
	public UndoRedoListener actionListener;
	public TextView hardnessCountView;
	public TextView sizeCountView;
	public SeekBar hardnessSeekBar;
	public SeekBar sizeSeekBar;
	/**
	 * Start values for the two seek bars, taken from the arguments in onCreate; seek bar moves
	 * never write back here, so a rebuilt view starts again from the argument values.
	 */
	public int hardnessProgress;
	public int sizeProgress;
	public ImageView redoButton;
	public ImageView undoButton;
	public LinearLayout eraserLayout;
	public LinearLayout redrawLayout;
	public ImageButton eraserButton;
	public ImageButton redrawButton;
	public ImageButton zoomButton;
	/**
	 * Receiver currently registered with the local broadcast manager; it is replaced on every view
	 * creation and unregistered in onDestroy.
	 */
	public ToggleReceiver toggleReceiver;
	public LinearLayout zoomLayout;
	/**
	 * Activity captured in onCreate; both the registration and the unregistration in onDestroy
	 * fetch the LocalBroadcastManager through it.
	 */
	public FragmentActivity hostActivity;
	public View rootView;

	public EraserFragment() {
	}

	/**
	 * Packs the initial brush size and hardness under the keys "size" and "hardness", which
	 * onCreate reads back; for example, newInstance(40, 70) opens with the size label at 40 and
	 * the hardness label at 70.
	 */
	public static EraserFragment newInstance(int cutSize, int cutHardness) {
		EraserFragment fragment = new EraserFragment();
		Bundle args = new Bundle();
		args.putInt("size", cutSize);
		args.putInt("hardness", cutHardness);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Reacts only to the "toggle-broadcastintent" action; intents without an action are ignored,
	 * and a missing "isToggle" extra counts as false, which restores the normal mapping.
	 */
	public class ToggleReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || TextUtils.isEmpty(intent.getAction())) {
				return;
			}

			if (intent.getAction().equals("toggle-broadcastintent")) {
				boolean isToggle = intent.getBooleanExtra("isToggle", false);
				updateToggleMode(isToggle);
			}
		}
	}

	/**
	 * Each highlight helper clears all three mode buttons first, so exactly one mode button ends
	 * up selected.
	 */
	public void selectEraser() {
		clearModeSelection();
		eraserButton.setSelected(true);
	}

	public final void setupSeekBarListeners() {
		sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
				listener.onSizeChangeFinished();
			}

			public void onStartTrackingTouch(SeekBar seekBar) {}

			// Runs for programmatic changes as well as for drags, because fromUser is not checked,
			// so the label and the listener follow every progress value.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				sizeCountView.setText(String.valueOf(progress));
				listener.onSizeChanged(progress);
			}
		});

		hardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
				listener.onHardnessChangeFinished();
			}

			public void onStartTrackingTouch(SeekBar seekBar) {}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				hardnessCountView.setText(String.valueOf(progress));
				listener.onHardnessChanged(progress);
			}
		});
	}

	public void selectRedraw() {
		clearModeSelection();
		redrawButton.setSelected(true);
	}

	public final void registerToggleReceiver() {
		// A view made again (back from the back stack) replaces the receiver of the earlier one.
		LocalBroadcastManager.getInstance(hostActivity).unregisterReceiver(toggleReceiver);
		toggleReceiver = new ToggleReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("toggle-broadcastintent");
		LocalBroadcastManager.getInstance(hostActivity).registerReceiver(toggleReceiver, intentFilter);
	}

	/**
	 * Leaves the eraser active; selectZoom calls this first and then switches it off, so the order
	 * of those two calls decides the final state.
	 */
	public void clearModeSelection() {
		redrawButton.setSelected(false);
		eraserButton.setSelected(false);
		zoomButton.setSelected(false);
		listener.setEraserActive(true);
	}

	public void selectZoom() {
		clearModeSelection();
		zoomButton.setSelected(true);
		listener.setEraserActive(false);
		// Undo and redo stay disabled while zooming until a later setUndoEnabled or setRedoEnabled
		// call turns them back on.
		setUndoEnabled(false);
		setRedoEnabled(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.cut_eraser_fragment, container, false);

		hardnessCountView = (TextView) rootView.findViewById(R.id.tvHardnessCount);
		sizeCountView = (TextView) rootView.findViewById(R.id.tvSizeCount);
		sizeSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_size_cut);
		hardnessSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_hardness_cut);
		tintSeekBar(sizeSeekBar);
		tintSeekBar(hardnessSeekBar);

		// Progress is set before setupSeekBarListeners runs at the end of this method, so these
		// start values reach the labels below directly and fire no listener callbacks.
		sizeSeekBar.setProgress(sizeProgress);
		hardnessSeekBar.setProgress(hardnessProgress);

		sizeCountView.setText(String.valueOf(sizeProgress));
		hardnessCountView.setText(String.valueOf(hardnessProgress));

		undoButton = (ImageView) rootView.findViewById(R.id.btn_eraser_undo_cut);
		redoButton = (ImageView) rootView.findViewById(R.id.btn_eraser_redo_cut);
		eraserLayout = (LinearLayout) rootView.findViewById(R.id.layout_eraser);
		redrawLayout = (LinearLayout) rootView.findViewById(R.id.layout_redraw);
		zoomLayout = (LinearLayout) rootView.findViewById(R.id.layout_zoom);
		zoomButton = (ImageButton) rootView.findViewById(R.id.btn_zoom_cut);
		eraserButton = (ImageButton) rootView.findViewById(R.id.btn_eraser_cut);
		redrawButton = (ImageButton) rootView.findViewById(R.id.btn_redraw_cut);
		TextView eraserText = (TextView) rootView.findViewById(R.id.tvEraser);
		TextView redrawText = (TextView) rootView.findViewById(R.id.tvRedraw);
		// selectEraser goes through clearModeSelection to listener.setEraserActive, so a listener
		// has to be set before the view is created.
		selectEraser();

		// Both history buttons start disabled until setUndoEnabled or setRedoEnabled turns them
		// on.
		undoButton.setEnabled(false);
		redoButton.setEnabled(false);
		undoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (actionListener != null)
					actionListener.onUndo();
			}
		});



		redoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (actionListener != null)
					actionListener.onRedo();

			}
		});


		// Attaching again once the buttons exist lets the listener update them; a call to
		// setListener may have attached it before the view was built.
		if(listener!=null)
			listener.attachView(this);

		// Each mode has a layout and a button bound to the same action; updateToggleMode later
		// rebinds all four eraser and redraw handlers.
		eraserLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				listener.onEraserClicked();
				selectEraser();
			}
		});

		redrawLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				listener.onRedrawClicked();
				selectRedraw();
			}
		});

		eraserButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				listener.onEraserClicked();
				selectEraser();
			}
		});

		redrawButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				listener.onRedrawClicked();
				selectRedraw();
			}
		});

		zoomLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				selectZoom();
			}
		});

		zoomButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				selectZoom();
			}
		});

		// Listeners are installed last so the initial setProgress calls above stay silent, and the
		// receiver is registered only once the buttons it rebinds exist.
		setupSeekBarListeners();
		registerToggleReceiver();
		return this.rootView;
	}

	@Override
	public void setZoomIcon() {
		if (zoomButton != null)
			zoomButton.setImageResource(R.drawable.ic_zoom_in);
	}

	/**
	 * SRC_ATOP keeps each drawable's shape and alpha while painting it in the tint colour;
	 * getThumb exists only from API 16, so older devices keep the default thumb colour.
	 */
	public final void tintSeekBar(SeekBar seekBar) {
		int tintColor = getResources().getColor(R.color.button_tint);

		seekBar.getProgressDrawable().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			seekBar.getThumb().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
		}
	}

	/**
	 * Attaches this fragment to the listener right away, so the listener passed in must not be
	 * null.
	 */
	public void setListener(EraserListener listener) {
		this.listener = listener;
		this.listener.attachView(this);
	}

	public void setActionListener(UndoRedoListener listener) {
		actionListener = listener;
	}

	/**
	 * Calls may arrive before onCreateView has found the buttons; in that case they are simply
	 * dropped.
	 */
	@Override
	public void setRedoEnabled(boolean enabled) {
		if(redoButton!=null)
			redoButton.setEnabled(enabled);
	}

	@Override
	public void setUndoEnabled(boolean enabled) {
		if(undoButton!=null)
			undoButton.setEnabled(enabled);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			sizeProgress = getArguments().getInt("size");
			hardnessProgress = getArguments().getInt("hardness");
		}
		hostActivity = getActivity();
	}

	@Override
	public void onDestroy() {
		// Removes whichever receiver registerToggleReceiver created last.
		LocalBroadcastManager.getInstance(hostActivity).unregisterReceiver(toggleReceiver);
		super.onDestroy();
	}

	// In toggle mode the eraser and redraw controls swap their actions.
	public void updateToggleMode(boolean isToggle) {
		// In toggle mode a tap on redraw calls onEraserClicked but highlights redraw, and a tap on
		// eraser calls onRedrawClicked but highlights eraser; the else branch restores the direct
		// pairing.
		if (isToggle) {
			redrawButton.setOnClickListener(v -> {
                listener.onEraserClicked();
                selectRedraw();
            });
			redrawLayout.setOnClickListener(v -> {
                listener.onEraserClicked();
                selectRedraw();
            });
			eraserButton.setOnClickListener(v -> {
                listener.onRedrawClicked();
                selectEraser();
            });
			eraserLayout.setOnClickListener(v -> {
                listener.onRedrawClicked();
                selectEraser();
            });
		} else {
			eraserLayout.setOnClickListener(v -> {
                listener.onEraserClicked();
                selectEraser();
            });
			redrawLayout.setOnClickListener(v -> {
                listener.onRedrawClicked();
                selectRedraw();
            });
			eraserButton.setOnClickListener(v -> {
                listener.onEraserClicked();
                selectEraser();
            });
			redrawButton.setOnClickListener(v -> {
                listener.onRedrawClicked();
                selectRedraw();
            });
		}

		// Replays the current mode under the new binding so the listener switches at once: with
		// eraser highlighted and isToggle true, the click calls onRedrawClicked and keeps eraser
		// highlighted. When neither is selected, as in zoom mode, redraw is clicked and zoom is
		// left.
		View buttonToClick = eraserButton.isSelected() ? eraserButton : redrawButton;
		buttonToClick.performClick();
	}

	/**
	 * Callbacks into the editor: live size and hardness values while dragging, a finish call on
	 * release, mode clicks, and whether touches should erase.
	 */
	public interface EraserListener {
		void attachView(EraserView view);

		void onSizeChangeFinished();

		void onSizeChanged(int value);

		void onHardnessChangeFinished();

		void onHardnessChanged(int value);

		void setEraserActive(boolean active);

		void onEraserClicked();

		void onRedrawClicked();
	}
}

package lake;

import app.effects.EffectManager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vuluo.photomotion.R;

import app.media.EffectCollection;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.app.Fragment;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link EffectClickListener}
 * and {@link BottomClickListener} interfaces.
 */
public class EffectListFragment extends Fragment {

  // Variables
  public static boolean firstLoad = true;
  /**
   * Both listeners are set in onAttach and cleared in onDetach.
   */
  private EffectClickListener listener;
  private BottomClickListener bottomListener;
  private EffectAdapter adapter;
  private RecyclerView recyclerView;
  private int columnCount = 1;
  private List<EffectCollection.Effect> effects = new ArrayList<>();

  /**
   * Mandatory empty constructor for the fragment manager to instantiate the
   * fragment (e.g. upon screen orientation changes).
   */
  public EffectListFragment() {
  }

  /**
   * Must be implemented by the context this fragment is attached to; receives
   * clicks on effects.
   */
  public interface EffectClickListener {
    void onEffectClick(EffectCollection.Effect effect);
  }

  public interface BottomClickListener {
    void onBottomClick();
  }

  /*
   * The list always ends up with a horizontal linear layout manager.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_effect_list, container, false);

    // recyclerView is only assigned when the inflated root is a RecyclerView.
    if(view instanceof RecyclerView) {
      Context context = view.getContext();
      recyclerView     = (RecyclerView) view;

      if(columnCount <= 1) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
      }
      else {
        recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
      }

      // This replaces whichever manager was set above, so columnCount does not change the final
      // layout.
      LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
      recyclerView.setLayoutManager(layoutManager);
    }

    return view;
  }

  /**
   * Takes both listeners from the context; throws if it implements neither.
   * @param context
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof EffectClickListener) {
      listener = (EffectClickListener) context;
    } else {
      throw new RuntimeException(context.toString()
          + " must implement OnListFragmentInteractionListener");
    }

    if (context instanceof BottomClickListener) {
      bottomListener = (BottomClickListener) context;
    } else {
      throw new RuntimeException(context.toString()
              + " must implement OnListFragmentBottomClick");
    }
  }

  /**
   * Reads the column count from the arguments.
     * @param savedInstanceState
     */
    @Override
    public  void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // A missing "column-count" key reads as 0, which takes the single-column branch.
      if(getArguments() != null)
        columnCount = getArguments().getInt("column-count");
    }

    /**
     * Loads the effects in the background each time the fragment starts.
     */
    @Override
    public void onStart() {
      super.onStart();
      // Each start runs a new load, and each finished load replaces the adapter.
      new LoadEffectsTask().execute(new String[0]);
    }

  @Override
  public void onDetach() {
    super.onDetach();
    listener = null;
    bottomListener = null;
  }

  /**
   * Uses the raw AsyncTask; the overrides below cast their arguments and forward to the typed
   * helpers.
   */
  class LoadEffectsTask extends AsyncTask {

    /** Taken on the main thread when onStart makes the task: the fragment may be detached later. */
    private final Context context = getContext().getApplicationContext();

    private LoadEffectsTask() {
    }

    protected void handleProgress(Void... params) {}

    /**
     * Runs off the main thread. The copy logs its own IO failures, and the effects then found on
     * disk replace the list.
     */
    protected String loadEffects(String... strings) {
      EffectManager.copyAssetEffects(context);
      effects = EffectManager.getDownloadedEffects(context);

      return "Executed";
    }
    protected void updateAdapter(String result) {
      // Runs on the main thread. The listeners may already be null after a detach; the adapter
      // checks them at click time.
      adapter = new EffectAdapter(effects, listener, bottomListener, getContext());
      recyclerView .setAdapter(adapter);

      // Static, so it is shared by every instance and stays false after the first load completes.
      firstLoad = false;
    }

    @Override
    protected void onPreExecute() { }

    @Override
    protected Object doInBackground(Object[] params) {
      // The cast holds because onStart passes a String[], which becomes the varargs array itself.
      return loadEffects((String[]) params);
    }

    @Override
    protected void onProgressUpdate( Object[] values) {
      handleProgress((Void[]) values);
    }

    @Override
    protected void onPostExecute(Object result) {
      updateAdapter((String) result);
    }
  }
}

/*
 * Robolectric tests for the shop screen, checking that the "remove_ads" flag stored through
 * AdsManager follows only billing's answer and that the buy button's visibility follows the flag.
 * Setting a stale flag and then letting billing answer shows that an unpaid answer clears it, at
 * startup, on resume, and after the buy flow. billingAnswers drains the main looper so billing
 * callbacks posted there are delivered before the checks.
 */
package galneria.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.vuluo.photomotion.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.AdsManager;

@RunWith(RobolectricTestRunner.class)
public class ActivityShoppingTest {

  /**
   * A separate AdsManager on the same application context reads and writes the same flag the
   * screen uses.
   */
  private final AdsManager flags = new AdsManager(RuntimeEnvironment.getApplication());

  private static ActivityController<ActivityShopping> open() {
    return Robolectric.buildActivity(ActivityShopping.class,
        new Intent(RuntimeEnvironment.getApplication(), ActivityShopping.class)).setup();
  }

  private static void billingAnswers() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void buyShowsWhileUnpaidAndItsFlowAnswersUnpaid() {
    ActivityShopping a = open().get();
    billingAnswers();
    View buy = a.findViewById(R.id.buy);
    assertEquals(View.VISIBLE, buy.getVisibility());
    // Set after billing answered, so only the buy flow's own answer can clear it.
    flags.putBoolean("remove_ads", true); // a stale flag: only billing's answer may keep it
    buy.performClick();
    assertFalse(flags.isPurchased("remove_ads"));
    assertEquals(View.VISIBLE, buy.getVisibility());
  }

  @Test
  public void ownedReportStoresTheFlagTheEditorReadsAndHidesBuy() {
    ActivityShopping a = open().get();
    billingAnswers();
    // Simulates billing reporting an owned purchase, which must store the flag and hide the
    // button.
    a.getBillingManager().reportPurchaseForTest("remove_ads");
    assertTrue(flags.isPurchased("remove_ads"));
    assertEquals(View.INVISIBLE, a.findViewById(R.id.buy).getVisibility());
  }

  @Test
  public void storedFlagHidesBuyAtStartUntilBillingAnswersUnpaid() {
    flags.putBoolean("remove_ads", true);
    // Built without setup() and without idling, so the screen shows its state before billing has
    // answered.
    ActivityShopping a = Robolectric.buildActivity(ActivityShopping.class).create().start().resume().get();
    assertEquals(View.INVISIBLE, a.findViewById(R.id.buy).getVisibility());
    billingAnswers();
    assertFalse(flags.isPurchased("remove_ads"));
    assertEquals(View.VISIBLE, a.findViewById(R.id.buy).getVisibility());
  }

  @Test
  public void eachResumeQueriesPurchasesOnceBillingIsConnected() {
    ActivityController<ActivityShopping> c = open();
    billingAnswers();
    flags.putBoolean("remove_ads", true);
    // Resuming an already connected screen must query purchases again and overwrite the stale
    // flag.
    c.pause().resume();
    assertFalse(flags.isPurchased("remove_ads"));
  }

  @Test
  public void backCloses() {
    ActivityShopping a = open().get();
    a.findViewById(R.id.back).performClick();
    assertTrue(a.isFinishing());
  }
}

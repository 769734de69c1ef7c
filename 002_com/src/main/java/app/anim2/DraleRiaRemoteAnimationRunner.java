/*
 * Runs remote transition animations for the app. Each runner registers with AnimManager when
 * constructed. onAnimationStart moves from the binder thread to the front of the main handler's
 * queue and builds a leash animation from the app targets. It hands that animation, with the
 * system's finish Runnable, to an AnimationResult. finishAnimation unregisters the runner and
 * cancels any card preview. Cancellation and release both reach cancelPendingResult on the main
 * thread, which cancels the animation and forces the Runnable to run.
 */
package app.anim2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.BinderThread;
import androidx.annotation.UiThread;

import com.android.systemui.shared.recents.utilities.Utilities;
import com.android.systemui.shared.system.RemoteAnimationRunnerCompat;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.huawei.draleria.common.anim.AnimManager;
import com.huawei.draleria.common.anim.leashanim.BaseLeashAnimCreator;
import com.huawei.draleria.common.anim.leashanim.CardLeashAnimCreator;

import app.thread.TaskExecutor;

import app.util3.DraleRiaLog;

/**
 * Base class of all remote animation runners in DraleRia.
 */
public class DraleRiaRemoteAnimationRunner implements RemoteAnimationRunnerCompat {
  private static final String TAG = "DraleRiaRemoteAnimationRun ";

  private AnimationResult animationResult;
  private BaseLeashAnimCreator leashAnimCreator;
  private String tag; // 动画来源

  public DraleRiaRemoteAnimationRunner(BaseLeashAnimCreator leashAnimCreator, String tag) {
    this.leashAnimCreator = leashAnimCreator;
    this.tag = tag;
    // Registration happens here and removal only in finishAnimation, so each start or cancel path
    // must end there.
    AnimManager.getInstance().addRemoteAnimTask(this);
  }

  @Override
  @BinderThread
  public void onAnimationStart(int transit, RemoteAnimationTargetCompat[] appTargets,
      RemoteAnimationTargetCompat[] wallpaperTargets,
      RemoteAnimationTargetCompat[] nonAppTargets, Runnable runnable) {
    final Runnable r = () -> startAnimation(runnable, appTargets);
    // Posting at the front of the queue runs the start before messages already waiting; wallpaper
    // and non-app targets are not used.
    Utilities.postAtFrontOfQueueAsynchronously(TaskExecutor.getInstance().getMainHandler(), r);
  }

  private void startAnimation(Runnable runnable, RemoteAnimationTargetCompat[] targets) {
    // A previous AnimationResult is cancelled and its Runnable delivered before a new one replaces
    // it, so no earlier finish callback is left pending.
    cancelPendingResult();
    if (leashAnimCreator == null) {
      DraleRiaLog.warn(TAG, "onAnimationStart, LeashAnimCreator is null, no anim");
      // With no animation, the system's Runnable runs directly so the transition is not left
      // waiting.
      runnable.run();
      finishAnimation();
      return;
    }
    AnimatorSet leashAnim = leashAnimCreator.createLeashAnim(targets).orElse(null);
    if (leashAnim == null) {
      DraleRiaLog.warn(TAG, "onAnimationStart, animSet is null, no anim");
      runnable.run();
      finishAnimation();
      return;
    }
    // Animator.cancel() also invokes onAnimationEnd, so this releases resources on both normal end
    // and cancellation.
    leashAnim.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation, boolean isReverse) {
        super.onAnimationEnd(animation, isReverse);
        // 动画结束后释放资源
        finishAnimation();
      }
    });

    animationResult = new AnimationResult(runnable);
    animationResult.startAnimation(leashAnim, tag);
  }

  private void finishAnimation() {
    if (leashAnimCreator instanceof CardLeashAnimCreator) {
      ((CardLeashAnimCreator) leashAnimCreator).cancelPreview();
    }
    AnimManager.getInstance().removeRemoteAnimTask(this);
  }

  /**
   * 转场动画已经不需要使用该Runner时，释放资源
   */
  public void release() {
    // 切到主线程取消回调
    TaskExecutor.runOnMainThread(this::cancelOnHandler);
    // This is cleared on the calling thread at once, while the cancel runs later on the main
    // thread; a start after this runs the Runnable without animating.
    leashAnimCreator = null;
  }

  private void cancelOnHandler() {
    cancelPendingResult();
  }

  /**
   * 取消消息回调
   */
  @UiThread
  public void cancelPendingResult() {
    if (animationResult != null) {
      animationResult.cancelAnimation();
      // Cancelling normally delivers through the end listener; this call covers sets that never
      // started, and the delivered flag stops a second run.
      animationResult.deliverResult();
      animationResult = null;
    }
  }

  @Override
  @BinderThread
  public void onAnimationCancelled() {
    finishAnimation();
    Handler handler = TaskExecutor.getInstance().getMainHandler();
    if (handler != null) {
      final Message message = Message.obtain(handler, this::cancelPendingResult);
      // An asynchronous message is not held back by synchronization barriers in the main queue.
      message.setAsynchronous(true);
      handler.sendMessage(message);
    }
  }
}

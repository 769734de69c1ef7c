/*
 * Wraps a caller's Runnable so that it runs at most once, whether the animation ends, is cancelled
 * or is skipped. startAnimation accepts a single AnimatorSet and attaches a listener whose end
 * callback delivers the result and clears the AnimManager cache for the package. A null set
 * delivers the result at once. If deliverResult already ran, the set is started and then ended
 * immediately.
 */
package app.anim2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;

import androidx.annotation.UiThread;

import com.huawei.draleria.common.anim.AnimManager;

import app.util3.DraleRiaLog;

/**
 * 启动回调统一处理类，保护了业务方使用的animationlistener，确保runnable一定回调
 */
public final class AnimationResult {
  private static final String TAG = "AnimationResult ";

  private final Runnable callback; // 业务方的runnable
  private boolean resultDelivered = false; // 是否已经回调
  private boolean initialized = false; // 是否已经启动过动画
  private AnimatorSet animatorSet; // 要执行的动画

  public AnimationResult(Runnable runnable) {
    callback = runnable;
  }

  /**
   * 启动动画
   *
   * @param animSet 要执行的动画
   * @param pkgName 动画信息来源
   */
  @UiThread
  public void startAnimation(AnimatorSet animSet, String pkgName) {
    // 出现双重赋值时异常，需要排查调用顺序
    if (initialized) {
      DraleRiaLog.warn(TAG, "mIsInitialized is true.");
      return;
    }
    // The flag is set before the null check, so a second call is ignored even when the first one
    // passed a null set.
    initialized = true;
    animatorSet = animSet;
    if (animatorSet == null) {
      deliverResult();
      return;
    }
    // No listener is added on this path, so ending the set cannot run the callback again or fire
    // AnimManager's start callbacks.
    if (resultDelivered) {
      // 若此时动画回调已经执行，此时就不需要启动动画了，直接结束即可
      // 启动动画
      animatorSet.start();
      // 结束动画，保证框架状态正常更新，防止框架状态一直卡在执行动画状态
      animatorSet.end();
    } else {
      animatorSet.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
          DraleRiaLog.info(TAG, "animation start");
          AnimManager.getInstance().startAnimCallbacks(pkgName);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          DraleRiaLog.info(TAG, "animation end");
          deliverResult();
          AnimManager.getInstance().clearCache(pkgName);
        }
      });
      animatorSet.start();
    }
  }

  /**
   * 取消动画
   */
  @UiThread
  public synchronized void cancelAnimation() {
    if (animatorSet != null) {
      animatorSet.cancel();
    }
  }

  @UiThread
  public synchronized void deliverResult() {
    // The flag is set only after run() returns, so if the callback throws, a later call runs it
    // again.
    if (!resultDelivered) {
      callback.run();
      resultDelivered = true;
    }
  }
}

/*
 * Updates the video layout once a first frame appears: the side that rendered is set to true, and
 * the other side keeps its current enabled flag.
 */
package unique.packagename.calling;

final class FirstFrameRunnable implements Runnable {
  final FirstFrameListener listener;

  FirstFrameRunnable(FirstFrameListener paramFrameRendererEvents) {
    this.listener = paramFrameRendererEvents;
  }

  public final void run() {
    if (this.listener.localVideo)
      this.listener.callActivity.updateVideoLayout(true, this.listener.callActivity.videoRemoteEnabled);
    else
      this.listener.callActivity.updateVideoLayout(this.listener.callActivity.videoLocalEnabled, true);
  }
}

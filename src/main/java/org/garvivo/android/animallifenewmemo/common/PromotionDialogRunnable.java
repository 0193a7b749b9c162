/*
 * Carries a finished PromotionTask to the UI thread and shows its download dialog, using the
 * message and package the task chose.
 */
package org.garvivo.android.animallifenewmemo.common;

class PromotionDialogRunnable implements Runnable {
    final PromotionTask task;

    PromotionDialogRunnable(final PromotionTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.checker.showDownloadDialog(task.activity, task.message, task.targetPackage);
    }
}

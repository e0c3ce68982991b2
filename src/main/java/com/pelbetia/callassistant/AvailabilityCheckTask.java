/*
 * Runs one of three delayed checks on a one-key-login attempt, each acting only while
 * controller.isCurrent(generation) holds, so checks left over from an older attempt do nothing.
 * Kind 0 reports the local number as unavailable if the login is still active. Kind 1 reports
 * failure if no authorization Activity has appeared while a callback is still waiting. Any other
 * kind reports availability. Kinds 0 and 1 call reset(true); the last kind calls reset(false).
 */
package com.pelbetia.callassistant;

public final class AvailabilityCheckTask implements Runnable {
    public final int kind;
    public final OneKeyLoginController controller;
    public final int generation;

    public AvailabilityCheckTask(OneKeyLoginController controller, int generation, int kind) {
        this.kind = kind;
        this.controller = controller;
        this.generation = generation;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                int generation = this.generation;
                OneKeyLoginController controller = this.controller;
                // Both timeout kinds report code "600015" but with different status words and
                // messages.
                if (controller.isCurrent(generation) && controller.loginActive) {
                    OneKeyLoginController.reportResult(controller, "unavailable", "600015", "本机号码暂未就绪，可使用验证码登录", null, 8);
                    controller.reset(true);
                }
                break;
            }
            case 1: {
                int generation = this.generation;
                OneKeyLoginController controller = this.controller;
                if (controller.isCurrent(generation) && controller.activity == null && controller.pendingCallback != null) {
                    OneKeyLoginController.reportResult(controller, "failed", "600015", "授权页面暂未就绪，请使用验证码登录", null, 8);
                    controller.reset(true);
                }
                break;
            }
            default: {
                int generation = this.generation;
                OneKeyLoginController controller = this.controller;
                // Needs only a current generation, with no check of loginActive.
                if (controller.isCurrent(generation)) {
                    OneKeyLoginController.reportResult(controller, "available", null, null, null, 14);
                    controller.reset(false);
                }
                break;
            }
        }
    }
}

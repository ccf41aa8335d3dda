/*
 * Sends device-setting commands through the DeviceManager singleton and reports each reply to the
 * user as a toast. Most public methods pick one CmdEnum value and one int argument: booleans
 * become 1 or 0, and slider progress is passed through unchanged. The third int is 0 in every
 * sendControlCmd call. Each call registers an anonymous listener whose isOk flag chooses between
 * two cached strings, and those strings are filled by initContext. initContext therefore has to
 * run before replies arrive, or the toasts show empty text. setTiming uses sendTiming instead,
 * setModeToAp also disconnects on success, and shadowMode ignores the reply.
 */
package com.belnetia.dseelabsuperapp.activity.direct_connect.device.setting;

import android.content.Context;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.manager.DeviceManager;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;

//业务发送设备代码
public class DeviceController {
    private static final String TAG = "DeviceController";
    /**
     * Eager singleton built during class initialization, so getInstance never returns null and
     * needs no locking. All callers share the two toast strings held here.
     */
    private static DeviceController mInstance = new DeviceController();
    /**
     * Empty until initContext runs. Listeners read these fields when the reply arrives, not when
     * the command is sent, so a later initContext call changes the text shown for commands already
     * in flight.
     */
    private String tipContentSuccess = "";
    private String tipContentFail = "";

    public static DeviceController getInstance() {
        return mInstance;
    }

    /**
     * Resolves the localized success and fail texts once and keeps only the strings, not the
     * Context. Call it again with a new Context if the strings must follow a locale change, since
     * nothing here refreshes them on its own.
     */
    public void initContext(Context context) {
        tipContentSuccess = context.getString(R.string.dl_setting_success);
        tipContentFail = context.getString(R.string.dl_setting_fail);
    }

    /**
     * Maps the switch to the command value: true sends 1 and false sends 0.
     */
    public void autoStart(boolean isOn) {
        DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.AutoStart, isOn ? 1 : 0, 0, new DeviceManager.OnDoingListener() {
            @Override
            public void onListener(boolean isOk, Object data) {
                if (isOk) {
                    ToastUtil.show(tipContentSuccess);
                } else {
                    ToastUtil.show(tipContentFail);
                }
            }
        });
    }

    public void breathingLamp(boolean isOn) {
        // The mapping here is the reverse of the other switches: isOn true sends 0 and isOn false
        // sends 1. Keep this in mind before sharing a helper with the 1/0 methods.
        DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.BreathingLamp, isOn ? 0 : 1, 0, new DeviceManager.OnDoingListener() {
            @Override
            public void onListener(boolean isOk, Object data) {
                if (isOk) {
                    ToastUtil.show(tipContentSuccess);
                } else {
                    ToastUtil.show(tipContentFail);
                }
            }
        });
    }

    /**
     * true sends 1 and false sends 0, with the usual success or fail toast.
     */
    public void remoteControlDisabled(boolean isOn) {
        DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.RemoteControlDisabled, isOn ? 1 : 0, 0, new DeviceManager.OnDoingListener() {
            @Override
            public void onListener(boolean isOk, Object data) {
                if (isOk) {
                    ToastUtil.show(tipContentSuccess);
                } else {
                    ToastUtil.show(tipContentFail);
                }
            }
        });
    }

    /**
     * Same 1/0 mapping as autoStart. The reply only decides which toast text is shown.
     */
    public void safeEmergencyStop(boolean isOn) {
        DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.SafeEmergencyStop, isOn ? 1 : 0, 0, new DeviceManager.OnDoingListener() {
            @Override
            public void onListener(boolean isOk, Object data) {
                if (isOk) {
                    ToastUtil.show(tipContentSuccess);
                } else {
                    ToastUtil.show(tipContentFail);
                }
            }
        });
    }

    /**
     * Takes no argument. The value slot is sent as 0 alongside CloseTiming.
     */
    public void closeTiming() {
        DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.CloseTiming, 0, 0, new DeviceManager.OnDoingListener() {
            @Override
            public void onListener(boolean isOk, Object data) {
                if (isOk) {
                    ToastUtil.show(tipContentSuccess);
                } else {
                    ToastUtil.show(tipContentFail);
                }
            }
        });
    }

    /**
     * The two time strings go to sendTiming unchanged, with no format or order check here. Any
     * validation of startTime against endTime must happen before this call or inside
     * DeviceManager.
     */
    public void setTiming(String startTime, String endTime) {
        DeviceManager.getmInstance().sendTiming(startTime, endTime, new DeviceManager.OnDoingListener() {
            @Override
            public void onListener(boolean isOk, Object data) {
                if (isOk) {
                    ToastUtil.show(tipContentSuccess);
                } else {
                    ToastUtil.show(tipContentFail);
                }
            }
        });
    }

    /**
     * The duration is forwarded as is, so range limits are the caller's job. For example, during
     * 30 sends 30 with CloseTiming-style zero in the third slot.
     */
    public void setPlayDuring(int during) {
        DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.SetPlayDuring, during, 0, new DeviceManager.OnDoingListener() {
            @Override
            public void onListener(boolean isOk, Object data) {
                if (isOk) {
                    ToastUtil.show(tipContentSuccess);
                } else {
                    ToastUtil.show(tipContentFail);
                }
            }
        });
    }

    /**
     * Slider progress is sent raw, with no scaling or clamping here. For example, progress 50
     * sends value 50.
     */
    public void voiceAdjust(int progress) {
        DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.VoiceAdjust, progress, 0, new DeviceManager.OnDoingListener() {
            @Override
            public void onListener(boolean isOk, Object data) {
                if (isOk) {
                    ToastUtil.show(tipContentSuccess);
                } else {
                    ToastUtil.show(tipContentFail);
                }
            }
        });
    }

    /**
     * Progress passes straight through as the LightAdjust value.
     */
    public void lightAdjust(int progress) {
        DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.LightAdjust, progress, 0, new DeviceManager.OnDoingListener() {
            @Override
            public void onListener(boolean isOk, Object data) {
                if (isOk) {
                    ToastUtil.show(tipContentSuccess);
                } else {
                    ToastUtil.show(tipContentFail);
                }
            }
        });
    }

    /**
     * Same raw pass-through as the other sliders, for SpeedAdjust.
     */
    public void speedAdjust(int progress) {
        DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.SpeedAdjust, progress, 0, new DeviceManager.OnDoingListener() {
            @Override
            public void onListener(boolean isOk, Object data) {
                if (isOk) {
                    ToastUtil.show(tipContentSuccess);
                } else {
                    ToastUtil.show(tipContentFail);
                }
            }
        });
    }

    /**
     * Progress is forwarded unchanged as the AngleAdjust value.
     */
    public void angleAdjust(int progress) {
        DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.AngleAdjust, progress, 0, new DeviceManager.OnDoingListener() {
            @Override
            public void onListener(boolean isOk, Object data) {
                if (isOk) {
                    ToastUtil.show(tipContentSuccess);
                } else {
                    ToastUtil.show(tipContentFail);
                }
            }
        });
    }

    public void setOffSet(boolean isVertical, int progress) {
        // One method serves both axes. isVertical true chooses VerticalOffSet, and false chooses
        // HorizentalOffSet, with the same progress value either way.
        DeviceManager.CmdEnum cmdEnum = isVertical ? DeviceManager.CmdEnum.VerticalOffSet : DeviceManager.CmdEnum.HorizentalOffSet;
        DeviceManager.getmInstance().sendControlCmd(cmdEnum, progress, 0, new DeviceManager.OnDoingListener() {
            @Override
            public void onListener(boolean isOk, Object data) {
                if (isOk) {
                    ToastUtil.show(tipContentSuccess);
                } else {
                    ToastUtil.show(tipContentFail);
                }
            }
        });
    }

    public void shadowMode(int progress) {
        // The listener body is empty, so neither success nor failure shows a toast for this
        // command, unlike every other setting here.
        DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.ShadowMode, progress, 0, new DeviceManager.OnDoingListener() {
            @Override
            public void onListener(boolean isOk, Object data) {
            }
        });
    }

    /**
     * true sends 1 and false sends 0 for the white-background switch.
     */
    public void shadowWhiteBg(boolean isOn) {
        DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.ShadowWhiteBg, isOn ? 1 : 0, 0, new DeviceManager.OnDoingListener() {
            @Override
            public void onListener(boolean isOk, Object data) {
                if (isOk) {
                    ToastUtil.show(tipContentSuccess);
                } else {
                    ToastUtil.show(tipContentFail);
                }
            }
        });
    }

    /**
     * Progress is forwarded raw as the InsideLength value.
     */
    public void insideLength(int progress) {
        DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.InsideLength, progress, 0, new DeviceManager.OnDoingListener() {
            @Override
            public void onListener(boolean isOk, Object data) {
                if (isOk) {
                    ToastUtil.show(tipContentSuccess);
                } else {
                    ToastUtil.show(tipContentFail);
                }
            }
        });
    }

    /**
     * Progress is forwarded raw as the Blurry value.
     */
    public void blurry(int progress) {
        DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.Blurry, progress, 0, new DeviceManager.OnDoingListener() {
            @Override
            public void onListener(boolean isOk, Object data) {
                if (isOk) {
                    ToastUtil.show(tipContentSuccess);
                } else {
                    ToastUtil.show(tipContentFail);
                }
            }
        });
    }

    /**
     * Each shadow edge has its own angle and offset command. This one carries progress unchanged
     * for the right edge's angle.
     */
    public void rightShadowAngle(int progress) {
        DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.RightShadowAngle, progress, 0, new DeviceManager.OnDoingListener() {
            @Override
            public void onListener(boolean isOk, Object data) {
                if (isOk) {
                    ToastUtil.show(tipContentSuccess);
                } else {
                    ToastUtil.show(tipContentFail);
                }
            }
        });
    }

    /**
     * The right-edge offset, with progress sent unchanged.
     */
    public void rightShadowOffset(int progress) {
        DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.RightShadowOffSet, progress, 0, new DeviceManager.OnDoingListener() {
            @Override
            public void onListener(boolean isOk, Object data) {
                if (isOk) {
                    ToastUtil.show(tipContentSuccess);
                } else {
                    ToastUtil.show(tipContentFail);
                }
            }
        });
    }

    /**
     * The top-edge angle, with the same raw progress pass-through.
     */
    public void topShadowAngle(int progress) {
        DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.TopShadowAngle, progress, 0, new DeviceManager.OnDoingListener() {
            @Override
            public void onListener(boolean isOk, Object data) {
                if (isOk) {
                    ToastUtil.show(tipContentSuccess);
                } else {
                    ToastUtil.show(tipContentFail);
                }
            }
        });
    }

    /**
     * The top-edge offset, with progress forwarded unchanged.
     */
    public void topShadowOffset(int progress) {
        DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.TopShadowOffSet, progress, 0, new DeviceManager.OnDoingListener() {
            @Override
            public void onListener(boolean isOk, Object data) {
                if (isOk) {
                    ToastUtil.show(tipContentSuccess);
                } else {
                    ToastUtil.show(tipContentFail);
                }
            }
        });
    }

    /**
     * The left-edge angle, with progress forwarded unchanged.
     */
    public void leftShadowAngle(int progress) {
        DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.LeftShadowAngle, progress, 0, new DeviceManager.OnDoingListener() {
            @Override
            public void onListener(boolean isOk, Object data) {
                if (isOk) {
                    ToastUtil.show(tipContentSuccess);
                } else {
                    ToastUtil.show(tipContentFail);
                }
            }
        });
    }

    /**
     * The left-edge offset, with progress sent raw.
     */
    public void leftShadowOffset(int progress) {
        DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.LeftShadowOffSet, progress, 0, new DeviceManager.OnDoingListener() {
            @Override
            public void onListener(boolean isOk, Object data) {
                if (isOk) {
                    ToastUtil.show(tipContentSuccess);
                } else {
                    ToastUtil.show(tipContentFail);
                }
            }
        });
    }

    /**
     * The bottom-edge angle, with progress sent raw.
     */
    public void bottomShadowAngle(int progress) {
        DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.BottomShadowAngle, progress, 0, new DeviceManager.OnDoingListener() {
            @Override
            public void onListener(boolean isOk, Object data) {
                if (isOk) {
                    ToastUtil.show(tipContentSuccess);
                } else {
                    ToastUtil.show(tipContentFail);
                }
            }
        });
    }

    /**
     * The bottom-edge offset, with progress sent raw.
     */
    public void bottomShadowOffset(int progress) {
        DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.BottomShadowOffSet, progress, 0, new DeviceManager.OnDoingListener() {
            @Override
            public void onListener(boolean isOk, Object data) {
                if (isOk) {
                    ToastUtil.show(tipContentSuccess);
                } else {
                    ToastUtil.show(tipContentFail);
                }
            }
        });
    }

    /**
     * Takes an int rather than a boolean, so whatever progress the caller holds is sent directly
     * as the SeverAreaSwitch value.
     */
    public void severAreaSwitch(int progress) {
        DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.SeverAreaSwitch, progress, 0, new DeviceManager.OnDoingListener() {
            @Override
            public void onListener(boolean isOk, Object data) {
                if (isOk) {
                    ToastUtil.show(tipContentSuccess);
                } else {
                    ToastUtil.show(tipContentFail);
                }
            }
        });
    }

    /**
     * Sends SetApMode with both ints set to 0. Unlike the other setters, this one changes the
     * connection state on success.
     */
    public void setModeToAp() {
        DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.SetApMode, 0, 0, new DeviceManager.OnDoingListener() {
            @Override
            public void onListener(boolean isOk, Object data) {
                if (isOk) {
                    // The connection is closed only after a successful reply, and before the toast
                    // is shown. On failure the connection is left open, so the app can keep
                    // issuing commands.
                    DeviceManager.getmInstance().disConnect();
                    ToastUtil.show(tipContentSuccess);
                } else {
                    ToastUtil.show(tipContentFail);
                }
            }
        });
    }

    /**
     * true sends 1 and false sends 0 for FourGSwitch.
     */
    public void fourGSwitch(boolean isOn) {
        DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.FourGSwitch, isOn ? 1 : 0, 0, new DeviceManager.OnDoingListener() {
            @Override
            public void onListener(boolean isOk, Object data) {
                if (isOk) {
                    ToastUtil.show(tipContentSuccess);
                } else {
                    ToastUtil.show(tipContentFail);
                }
            }
        });
    }

    /**
     * true sends 1 and false sends 0 for HotSpotSwitch, with the shared success or fail toast.
     */
    public void setHotSport(boolean isOn) {
        DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.HotSpotSwitch, isOn ? 1 : 0, 0, new DeviceManager.OnDoingListener() {
            @Override
            public void onListener(boolean isOk, Object data) {
                if (isOk) {
                    ToastUtil.show(tipContentSuccess);
                } else {
                    ToastUtil.show(tipContentFail);
                }
            }
        });
    }
}

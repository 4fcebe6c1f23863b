package edu.nornedor.cis3152.Toymare.screensControllers;

import com.badlogic.gdx.ScreenAdapter;

/**
 * Settings screen. GDXRoot only keeps a field of this type; no exit code opens it yet, so it
 * draws nothing.
 */
public class SettingScene extends ScreenAdapter {
}

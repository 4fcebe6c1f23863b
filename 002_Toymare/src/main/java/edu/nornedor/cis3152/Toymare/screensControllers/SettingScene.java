package edu.nornedor.cis3152.Toymare.screensControllers;

import com.badlogic.gdx.Screen;

/**
 * Settings screen. GDXRoot only keeps a field of this type; no exit code opens it yet, so it
 * draws nothing.
 */
public class SettingScene implements Screen {
    @Override
    public void show() { }

    @Override
    public void render(float delta) { }

    @Override
    public void resize(int width, int height) { }

    @Override
    public void pause() { }

    @Override
    public void resume() { }

    @Override
    public void hide() { }

    @Override
    public void dispose() { }
}

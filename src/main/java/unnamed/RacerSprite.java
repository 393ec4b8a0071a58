/*
 * Game object whose motion and end-of-frame rules depend on its kind (29, 53 or 62) and
 * spriteIndex. move adds accelerations to velocities and advances depth, lateral and position by
 * the previous velocities. onEnd applies rules per kind: following the road, spawning a follow-on
 * object, damaging sceneState on contact, or unregistering. draw maps the track position to the
 * screen through projector and camera and scales the sprite by its distance.
 */
package unnamed;

public class RacerSprite extends GameObject
{
    public int time = 0;
    public int velocity;
    public int acceleration;
    public int braking;
    public int tickCount;
    public int lateralSpeed;
    public int maxX;
    
    public RacerSprite(int index, SpriteData level)
    {
        super(index, level);
    }
    
    public void reset()
    {
        // Clears the racer counters on top of the parent reset; velocity and maxX are kept.
        super.reset();
        time = 0;
        tickCount = 0;
        lateralSpeed = 0;
        acceleration = 0;
        braking = 0;
    }
    
    public void move()
    {
        // Only kinds 62 and 29 move; other kinds stay where they are.
        if (kind == 62 || kind == 29)
        {
            // Sprites 12-14 of kind 62 take their rotation velocity from sceneState, and 12 and 13
            // are also pinned 100 ahead of sceneState.position.
            if (kind == 62 && (spriteIndex == 12 || spriteIndex == 13 || spriteIndex == 14))
            {
                velRot = sceneState.getTargetRot();
                if (spriteIndex != 14)
                {
                    position = sceneState.position + 100;
                }
            }
            // Positions advance by the velocities saved before acceleration, so a change in
            // acceleration shows up one frame later.
            prevVelX = velX;
            prevVelY = velY;
            prevVelRot = velRot;
            velX += accX;
            velY += accY;
            velRot += accRot;
            depth += prevVelX;
            if (prevVelX != 0)
            {
                // Example: with distance 100 and horizonY 600, depth 130 gives (130-100)*100/300 =
                // 10.
                worldX = (depth - projector.getDistance()) * 100 / (projector.getHorizonY() / 2);
            }
            lateral += prevVelY;
            position += prevVelRot;
        }
    }
    
    public void update()
    {
        move();
    }
    
    public void onEnd()
    {
        switch (kind)
        {
            case 29:
                if (spriteIndex == 6)
                {
                    // Removed once it passes maxX, falls behind the camera start or lies beyond
                    // the camera range.
                    if (position + velRot > maxX || camera.getStart() - position > 0 || position - camera
                        .getStart() > camera.getRange())
                    {
                        unregister();
                    }
                    // tickCount serves as a screen x for computeOffset, and lateralSpeed as the
                    // screen y that lateral is solved for below.
                    tickCount += acceleration;
                    lateralSpeed += braking;
                    worldX = projector.computeOffset(tickCount, 0, position, camera);
                    // The inverse of the worldX formula in move, so depth and worldX stay
                    // consistent.
                    depth = projector.getDistance() + worldX * (projector.getHorizonY() / 2) / 100;
                    // Scale goes from 20 + roadScale at the camera start to 20 at the far end.
                    // With range 200, 50 past the start and roadScale 80, it is 20 + 80*150/200 =
                    // 80.
                    scale = 20 + roadScale * (camera.getRange() - (position - camera.getStart())) / camera
                        .getRange();
                    screenPos = projector.findSegmentPoint(worldX, lateral, position, camera);
                    if (screenPos != null)
                    {
                        // Chosen so that draw, which adds lateral*scale/100 to the row's y, lands
                        // about at lateralSpeed.
                        lateral = (lateralSpeed - screenPos[1]) * 100 / scale;
                    }
                }
                else if (spriteIndex == 4)
                {
                    // Sprite 4 rises at velY 20 while lateral is below 0 on frame 0 and stops at
                    // 0. When its animation ends there, it spawns kind 62 sprite 3 and removes
                    // itself.
                    if (frame == 0 && lateral < 0)
                    {
                        velY = 20;
                    }
                    if (lateral >= 0)
                    {
                        velY = 0;
                        lateral = 0;
                    }
                    if (isEnded())
                    {
                        // Holding the last frame keeps it drawn until it reaches 0.
                        frame = frameLimit - 1;
                        if (lateral >= 0)
                        {
                            spawn(62, 3, worldX, 30, position, 0, velRot, 0);
                            unregister();
                        }
                    }
                }
                else if (isEnded())
                {
                    unregister();
                }
                break;
            case 53:
                if (spriteIndex == 0)
                {
                    if (isEnded())
                    {
                        // Sprite 0 of kind 53 hands over to sprite 1, spawned 120 ahead of
                        // sceneState.position.
                        spawn(53, 1, worldX, 0, sceneState.position + 120, 0, velRot, 0);
                        frame = frameLimit - 1;
                        unregister();
                    }
                }
                else if (spriteIndex == 1)
                {
                    // Contact alone does not hurt; sceneState.isReady must also hold.
                    if (collidesWith(sceneState) && sceneState.isReady())
                    {
                        sceneState.takeDamage(velocity, 2, this, 3, 0);
                    }
                    if (isEnded())
                    {
                        frame = frameLimit - 1;
                        unregister();
                    }
                }
                break;
            case 62:
                if (spriteIndex == 3)
                {
                    // Sprite 3 of kind 62 goes once its position falls behind camera.limitY.
                    if (camera.limitY - position > 0)
                    {
                        unregister();
                    }
                }
                else if (spriteIndex != 12 && spriteIndex != 13 && spriteIndex != 14)
                {
                    if (isEnded())
                    {
                        frame = frameLimit - 1;
                        if (spriteIndex == 2)
                        {
                            // Ending sprite 2 also lowers sceneState.focusIndex by one.
                            sceneState.focusIndex--;
                        }
                        unregister();
                    }
                }
                break;
            default:
                break;
        }
    }
    
    public void draw(PixelCanvas p)
    {
        // With delay 0 it draws every frame. Otherwise delay counts down and the sprite is drawn
        // only on odd remaining counts, so it blinks (5 gives hidden, shown, hidden, shown,
        // hidden) and then stays drawn.
        if (delay == 0 || --delay > 0 && (delay & 0x1) != 0)
        {
            active = true;
            screenPos = null;
            // null when the position is outside the camera window; nothing is drawn then.
            screenPos = projector.findSegmentPoint(worldX, lateral, position, camera);
            if (screenPos != null)
            {
                scale = 20 + roadScale * (camera.getRange() - (position - camera.getStart())) / camera
                    .getRange();
                // anchorX and lateral are percentages, scaled by the same factor as the sprite.
                sprite.paintParts(p, screenPos[0] + anchorX * scale / 100, screenPos[1] + lateral * scale /
                    100, flags, frame, layer, scale, scale);
            }
        }
    }
}

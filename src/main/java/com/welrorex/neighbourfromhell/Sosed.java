/*
 * Drives the neighbour as an animated character that walks a level's list of path points and plays
 * an action animation at each one. It also reacts when the object at a point has its pakost flag
 * set. update() runs once per frame. It handles the Wody.pipec case, then calls the step methods
 * in a fixed order, repeating the pass while a step sets update back to true, and finally advances
 * currentFrame. onDraw() then cuts that frame out of the current sprite sheet. Position, frame,
 * sheet and most task flags are static and read or set by other classes, so the constructor must
 * run before update() to fill the bitmap cache keys, sound ids and tochka_puti.
 */
package com.welrorex.neighbourfromhell;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Keeps state in two tiers: static fields (position, frame, current sheet, route and most task
 * flags) and instance fields (the current action loop, sound ids and bitmap cache keys). Because
 * the statics belong to the class, each constructor call resets them for every user of Sosed.
 */
public class Sosed {
    /**
     * Column count of the current sprite sheet. update() wraps currentFrame modulo this value and
     * the change() methods divide the sheet width by it, so it must not be 0.
     */
    private static int BMP_COLUMNS;
    private static int BMP_ROWS;
    /**
     * True while Action() runs an action animation at a path point. It is set on arrival and
     * cleared when the animation ends or hands over to Repar().
     */
    public static boolean action;
    /**
     * True while the key_zl animation plays. Agry() clears it at the last frame, and while it is
     * set update() stops zlost from decaying.
     */
    static boolean agry;
    public static boolean auto;
    static boolean auto2;
    static Bitmap bmp;
    static Bitmap bmp_min;
    /**
     * Set by every change() call and by Action()'s frame jumps. update() then keeps currentFrame
     * unchanged for one frame and clears the flag.
     */
    static boolean change;
    static boolean cont;
    public static boolean door;
    static int dop_key_action;
    static int dop_key_pakost_action;
    static boolean goat;
    static boolean goout;
    public static int height;
    public static int height2;
    public static int height22;
    public static int height222;
    public static int key;
    static int key_action;
    static int key_pakost_action;
    static int l;
    public static int lvl;
    static Sound mSound;
    /**
     * Index of the last frame of the current animation. change() sets it to columns minus one, but
     * the door animations override it with tochka_puti.step going in or m_frame + 1 coming out, so
     * Return() can end them before the sheet's last column.
     */
    public static int maxFrame;
    static int pakosti;
    static int pakosti_podr;
    static int pol_x;
    static int pol_x2;
    static int pol_x22;
    static int pol_y;
    static int pol_y2;
    static int pol_y22;
    static boolean potok;
    static boolean qaz;
    /**
     * Flipped by Return() each time a door animation finishes. It starts true, turns false after a
     * key_to animation and back to true after the key_out animation; AutoWalk() only starts
     * walking while it is true.
     */
    static boolean ready;
    static boolean repar;
    public static int room;
    public static int speed;
    public static int srcY;
    public static boolean stop;
    /**
     * One-based index into Level.put: every lookup uses tochka - 1, and advancing wraps from
     * Level.putev_tochek back to 1.
     */
    static int tochka;
    /**
     * Current path point. Nearly every step reads its object, coordinates, resource ids and flags,
     * so it must stay non-null once the constructor has run.
     */
    static Putevie_tochki tochka_puti;
    public static boolean updoor;
    static boolean updoor1;
    static boolean updoor2;
    public static boolean walkDoor;
    public static boolean walkLvlDoor;
    /**
     * Index into Level.walk_alarm that is set from outside this class; -1 means no alarm is
     * pending. Walk() and Action() consume it and put it back to -1.
     */
    static int walkT;
    /**
     * Horizontal target. Walk() treats him as arrived once x is within half a step plus one of it.
     * AutoWalk() may temporarily replace it with a fixed crossing x and park the real target in
     * walkX2.
     */
    public static float walkX;
    /**
     * Position in Level.walk_peremena for points that rotate. It is advanced before use and wraps
     * to 0 at the list size.
     */
    static int walk_i;
    public static int walk_lvl;
    public static int walk_object;
    public static int walk_room;
    /**
     * Path point set aside by Walk() when it diverts him to a nearby walk_put point; Repar()
     * restores it as tochka_puti when the key_rep animation ends. Null means no diversion is
     * pending, and only then does Walk() scan for one.
     */
    static Putevie_tochki walk_tochka;
    public static int width;
    public static int width2;
    public static int width22;
    public static int width222;
    static int x0;
    public static int x2;
    static int y0;
    public static int y2;
    /**
     * Counter set to 1000 after each resolved pakost and lowered by 4 * GameManager.n_draw per
     * update while agry is false. A pakost resolved while it is still above zero adds 3 extra
     * progress and is counted in pakosti_podr.
     */
    static int zlost;
    public static int x = 0, y = 0;
    public static int xSpeed = 0;
    public static int currentFrame = 0;
    int BMP_COLUMNS_action;
    boolean b;
    boolean biet;
    Bitmap bmp_rec;
    boolean damage;
    boolean danger;
    boolean def;
    int derection;
    boolean dmg1;
    Rect dst;
    int f5;
    int i;
    SosedInventoryObject invent;
    int j;
    int key_gn;
    int line;
    int loc;
    int m_frame;
    int n_sound;
    boolean nedov;
    LevelObject obj;
    boolean pakost;
    int repeat_action;
    boolean spec_alarm_walk;
    boolean spec_walk;
    Rect src;
    int srcX;
    long t;
    Putevie_tochki t0;
    Putevie_tochki interrupted_tochka;
    /**
     * uz1_action and uz2_action bound the frame range that Action() replays: on reaching
     * uz2_action the frame jumps back to uz1_action until n reaches repeat.
     */
    int uz1_action;
    int uz2_action;
    boolean v;
    boolean walk;
    float walkY;
    boolean walk_pakost;
    int x5;
    int x_action;
    float x_max;
    float x_n;
    int y5;
    int y_action;
    /**
     * Pass flag for the step loop in update(). It is cleared at the start of each pass and set
     * again by steps such as Return() or Agry() that need another pass in the same frame.
     */
    boolean update = true;
    boolean lvl_door;
    private boolean gox;
    boolean wnimanie;
    boolean repar1;
    int walkPT;
    boolean pakost2;
    int key_walk;
    int key_to;
    /**
     * Where the key_out animation is placed when he comes back out after a door. It is recomputed
     * from the point's x, y and step whenever an action there ends without a chained point.
     */
    private int x_out;
    private int y_out;
    int key_udivlen;
    int key_out;
    int key_zl;
    int key_rep;
    int key_run;
    int sound_agry;
    int step1;
    int step2;
    int udivlenie;
    int rep1;
    int rep2;
    int smeh;
    int k;
    boolean pipec_handled;
    /**
     * Real horizontal target, saved while AutoWalk() routes him to a crossing on another level. It
     * is restored once he reaches the target level.
     */
    float walkX2;
    int repeat;
    boolean s;
    /**
     * Counts how many times Action() has jumped back from uz2_action to uz1_action for the current
     * action.
     */
    int n;
    boolean p;
    boolean action2;
    boolean walk_action;
    boolean lvl_doors;
    private Paint mPaint;
    private Paint mPaint2;

    /**
     * Loads the walk, key_to, key_out, key_zl, key_rep and key_run sheets into the bitmap cache
     * and keeps the returned keys, then loads the sound ids. It starts him at Level.put's first
     * entry with that point's action sheets preloaded. col and rows must be non-zero, because the
     * frame width and height are divided by them.
     */
    public Sosed(Bitmap bmp, int col, int rows) {
        mSound = new Sound();

        key_action = 0;
        dop_key_action = 0;
        dop_key_pakost_action = 0;
        key_pakost_action = 0;
        y2 = 0;
        x2 = 0;
        stop = false;
        lvl_door = false;
        change = false;
        gox = false;
        potok = false;
        zlost = 0;
        wnimanie = false;
        repar = false;
        repar1 = false;
        updoor1 = false;
        updoor2 = false;
        walkPT = -1;
        walk_i = 0;
        agry = false;
        repar = false;
        walk_tochka = null;
        pakosti = 0;
        BMP_COLUMNS = col;
        BMP_ROWS = rows;
        maxFrame = BMP_COLUMNS - 1;
        pakost2 = false;
        // Frame size comes from the walk sheet divided by the grid passed in. For example, a 1600
        // by 400 sheet with col 8 and rows 2 gives 200 by 200 frames.
        Bitmap walkBitmap = Picture.Obrezat_uroven_code(R.drawable.s2);
        key_walk = Cash.addBitmapToMemoryCache1(walkBitmap);
        width = walkBitmap.getWidth() / BMP_COLUMNS;
        height = walkBitmap.getHeight() / BMP_ROWS;
        Sosed.bmp = walkBitmap;
        key_to = Cash.addBitmapToMemoryCache1(Picture.Obrezat_uroven_code(R.drawable.s_p));
        tochka_puti = Level.put.get(0);

        bmp_min = Picture.Obrezat_akran(tochka_puti.res_min);
        // Exit position for the first key_out animation, offset from the point. With GameManager.k
        // 1, a point at (300, 200) and step 2, x_out is 306 and y_out is 200 + 53 - 6 = 247.
        x_out =  Math.round(tochka_puti.x +6 * GameManager.k);
        y_out =  Math.round(tochka_puti.y +53 * GameManager.k- tochka_puti.step*3* GameManager.k);
        // A chained point's action sheet is preloaded under dop_key_action, so arriving at the
        // chain can copy it into key_action. Without a chain the slot gets the alb picture
        // instead.
        if (tochka_puti.tochka != null) {
            dop_key_action = Cash.addBitmapToMemoryCache1(Picture.Obrezat_uroven_code(tochka_puti.tochka.res_action));
        } else {
            dop_key_action = Cash.addBitmapToMemoryCache1(Picture.Obrezat_uroven(R.drawable.alb));
        }
        key_action = Cash.addBitmapToMemoryCache1(Picture.Obrezat_uroven_code(tochka_puti.res_action));
        // The pakost, dop_ pakost and key_udivlen slots start with the alb picture. Walk() and
        // Action() recycle and replace them when a point needs its own sheets.
        key_pakost_action = Cash.addBitmapToMemoryCache1(Picture.Obrezat_uroven(R.drawable.alb));
        dop_key_pakost_action = Cash.addBitmapToMemoryCache1(Picture.Obrezat_uroven(R.drawable.alb));

        key_udivlen = Cash.addBitmapToMemoryCache1(Picture.Obrezat_uroven(R.drawable.alb));
        // The column counts for these sheets are given where each one is used: key_out 18, key_zl
        // 28, key_rep 13, key_run 12 by 2.
        key_out = Cash.addBitmapToMemoryCache1(Picture.Obrezat_uroven_code(R.drawable.s_v));
        key_zl = Cash.addBitmapToMemoryCache1(Picture.Obrezat_uroven_code(R.drawable.s_z));
        key_rep = Cash.addBitmapToMemoryCache1(Picture.Obrezat_uroven_code(R.drawable.sosed_chinit));
        key_run = Cash.addBitmapToMemoryCache1(Picture.Obrezat_uroven_code(R.drawable.s_b));

        // Sound ids are loaded once here and reused by the Play2, PlayS and play calls throughout
        // the class.
        sound_agry = GameManager.soundss.load(GameManager.context2, R.raw.na_shout1, 1);
        step1 = GameManager.soundss.load(GameManager.context2, R.raw.na_step1, 1);
        step2 = GameManager.soundss.load(GameManager.context2, R.raw.na_step2, 1);
        udivlenie = GameManager.soundss.load(GameManager.context2, R.raw.na_huh1, 1);

        rep1 = GameManager.soundss.load(GameManager.context2, R.raw.na_use1, 1);
        rep2 = GameManager.soundss.load(GameManager.context2, R.raw.na_use1a, 1);

        smeh = GameManager.soundss.load(GameManager.context2, R.raw.small1, 1);

        ready = true;
        cont = true;

        k = 1;
        l = 0;
        pipec_handled = false;
        qaz = false;
        goat = false;
        goout = false;
        x = -15;
        pakosti = 0;
        tochka = 1;
        walkX =  ((tochka_puti.obj.x2 - tochka_puti.obj.x) / 2 + tochka_puti.obj.x);
        walkX =  tochka_puti.x;
        walkX2 = walkX;
        // Level.lvl packs level, room and object as decimal digits
        walk_lvl = Level.lvl(tochka_puti.obj.x, tochka_puti.obj.y) / 10 / 10;
        walk_room = Level.lvl(tochka_puti.obj.x, tochka_puti.obj.y) / 10 % 10;
        walk_object = Level.lvl(tochka_puti.obj.x, tochka_puti.obj.y) % 10;
        // The sign of the starting speed points him toward walkX. It is computed again with
        // scaling at the end of the constructor, once x has its final value.
        if (walkX > x) {
            xSpeed = 8;
        } else {
            xSpeed = -8;
        }
        speed = xSpeed;
        repeat = tochka_puti.repeat_action;
        s = true;
        n = 0;
        p = false;
        pakosti_podr = 0;
        agry = false;
        action2 = false;
        action = false;

        walk_action = false;
        walkLvlDoor = false;
        walkDoor = false;

        auto = false;
        walkT = -1;
        auto2 = true;
        lvl_doors = false;
        srcY = 0;
        door = false;
        updoor = false;
        x0 = 0;
        y0 = 0;
        BMP_COLUMNS = col;
        BMP_ROWS = rows;
        maxFrame = BMP_COLUMNS - 1;
        pakost2 = false;

        mPaint = new Paint();
        mPaint.setColor(Color.RED);
        mPaint2 = new Paint();
        mPaint2.setColor(Color.BLACK);
        x = GameManager.width * 101 / 100;
        y = tochka_puti.obj.y;
        x = tochka_puti.obj.x;


        currentFrame = 0;
        room = 2;
        lvl = 2;

        pakosti = 0;


        // Row 1 of the sheet (srcY = height) is used when moving right, and row 0 otherwise.
        if (xSpeed > 0) {
            srcY = height;
        } else
            srcY = 0;
        auto = true;
        y = (int) (476 * GameManager.k + GameManager.y_sdvig);
        if (lvl == 2) y = (int) (194 * GameManager.k + GameManager.y_sdvig);
        // Starting spot. With GameManager.k 1.5 and both offsets 0, this is y 297 and x 722 (481 *
        // 1.5 = 721.5, rounded).
        y = Math.round(198 * GameManager.k + GameManager.y_sdvig);
        x = Math.round(481 * GameManager.k + GameManager.x_sdvig);
        Sosed.bmp = Picture.Obrezat_uroven_code(R.drawable.s_stop);
        srcY = 0;
        // Speed magnitude is round(8 * GameManager.k), for example 12 for k 1.5. It is negated
        // when the target lies to the left of x.
        if (walkX > x) {
            xSpeed =  Math.round( GameManager.k * 8) ;
        } else {
            xSpeed =-  Math.round( GameManager.k * 8) ;
        }
        speed = xSpeed;
    }

    /**
     * Per-frame entry point. The steps only run while Wody.privet is false. At the end the frame
     * advances by GameManager.n_draw, unless a sheet change just reset it or stop is set.
     */
    void update() {
        f5 = currentFrame;
        // Runs once, latched by pipec_handled. It drops every task and sends the neighbour to
        // Wody's level, room and x.
        if (Wody.pipec && (!pipec_handled)) {
            obj = null;
            // Only when none of those tasks is running and ready is false does the exit spot move
            // to where he stands. It is offset 6*k right and 53*k minus step*3*k down.
            if (!wnimanie && !action && !ready && !goout) {
                x_out = Math.round(x + 6 * GameManager.k);
                y_out = Math.round(y + 53 * GameManager.k - tochka_puti.step * 3 * GameManager.k);
                goat = false;
            }
            // Every task flag is dropped and the target becomes Wody's level, room and x.
            // AutoWalk() and Walk() then drive him there on the following passes, and Walk()
            // handles the arrival.
            walkT = -1;
            walk_action = false;
            walk_pakost = false;
            walkDoor = false;
            action = false;
            action2 = false;
            pakost = false;
            pakost2 = false;
            agry = false;
            agry = false;
            repar = false;
            action = false;
            wnimanie = false;
            walk_lvl = Wody.lvl;
            walk_room = Wody.room;
            walkX = Wody.x;
            walkX2 = walkX;
            auto = true;
            auto2 = true;
            pipec_handled = true;
        }
        if (!Wody.privet) {

            // zlost decays only while agry is false. For example, from 1000 with n_draw 2 it falls
            // 8 per frame and passes zero after 125 frames.
            if(!agry) {
                if (zlost > 0) {
                    zlost -= 4 * GameManager.n_draw;
                    nedov = true;
                } else if ((zlost <= 0) && nedov) {
                    // nedov makes the s_spok picture draw once, on the first frame zlost is at or
                    // below zero, rather than on every frame.
                    nedov = false;
                    bmp_min = Picture.Obrezat_akran(R.drawable.s_spok);
                    GameManager.panel_canvas.drawBitmap(bmp_min, 0, GameManager.panel.getHeight() - bmp_min.getHeight(), null);
                }
            }
            // biet is set by Walk() when he reaches his target during pipec. The game therefore
            // ends when the 29-column s_b_w animation reaches frame 28.
            if(currentFrame == maxFrame){
                if(biet) Wody.game_over = true;
            }
            // Step order matters. Walk() can switch on agry, repar, action or wnimanie, and each
            // handler below sees the new state in the same pass. Return() and Agry() request a
            // further pass by setting update.
            while (update) {
                update = false;
                // Door handling runs only while he is ready and either door is set or the target
                // level or room differs from his own.
                if ((((lvl != walk_lvl) || (room != walk_room) || door)) && ready)
                    Doors();
                lvlDoors();
                if (xSpeed != 0) Walk();
                if (agry) Agry();
                if (repar) Repar();
                if (action) Action();
                if (wnimanie) Wnimanie();
                Return();
                if (auto && !goat && !goout) AutoWalk();
            }
            if (Wody.pipec)
                stop = false;

            update = true;
            // After a change() call the frame stays at 0 for this update, so the new animation's
            // first frame is drawn. Otherwise the frame advances by n_draw and wraps; for example,
            // frame 7 with 8 columns and n_draw 2 becomes 1.
            if ((!change) && !stop) {
                currentFrame = (currentFrame + GameManager.n_draw) % BMP_COLUMNS;
            } else {
                change = false;
            }
        }
    }

    /**
     * Cuts frame currentFrame from row srcY of the current sheet and scales it by
     * GameManager.draw_k. The target rectangle sits at x, y shifted by GameManager.x and
     * GameManager.y. For example, width 100 and frame 3 read source columns 300 to 400.
     */
    public void onDraw(Canvas canvas) {
        srcX = currentFrame * width;
        src = new Rect(srcX, srcY, srcX + width, srcY + height);
        dst = new Rect(x + GameManager.x, y + GameManager.y, Math.round(x + width * GameManager.draw_k + GameManager.x), Math.round(y + height * GameManager.draw_k + GameManager.y));
        canvas.drawBitmap(bmp, src, dst, null);
    }

    /**
     * Scales x2 by the frame width over k; for example, width 80, x2 3 and k 4 give 60. SetY does
     * the same with the frame height.
     */
    public float SetX(float x2, float k) {
        return width * x2 / k;
    }

    public float SetY(float y2, float k) {
        return height * y2 / k;
    }

    /**
     * Runs while xSpeed is non-zero. It may first divert him to a nearby walk_put point whose
     * object has pakost set, then it tests arrival at walkX. On arrival at the target level and
     * room it starts an action, a pakost response or a door animation, or picks the next point. On
     * arrival at the wrong level it starts a door animation. Otherwise it moves him.
     */
    public void Walk() {
        if (walk_tochka == null && !Wody.pipec) {
            i = 0;
            while (i < Level.walk_tochek) {
                walk_tochka = Level.walk_put.get(i);
                // A candidate needs pakost on its object and an approach position. He must also be
                // within four steps horizontally and 100*k vertically of that position, for
                // example within 32 pixels at speed 8.
                if (walk_tochka.obj.pakost && walk_tochka.podhod) {
                    if ((Math.abs(x - walk_tochka.x_podhod) < Math.abs(xSpeed * 4)) && (Math.abs(y - walk_tochka.y_podhod) < 100 * GameManager.k)) {
                        // The two assignments swap points. walk_tochka keeps the point he was
                        // heading for, which Repar() later restores, and tochka_puti becomes the
                        // found one. Leaving walk_tochka non-null also stops this scan on later
                        // frames; a failed candidate resets it to null.
                        walk_tochka = tochka_puti;
                        tochka_puti = Level.walk_put.get(i);
                        // The key_udivlen sheet is chosen by direction: res_udivlen1 when moving
                        // left, res_udivlen2 otherwise.
                        if (xSpeed < 0)
                            key_udivlen = Cash.addBitmapToMemoryCache1(Picture.Obrezat_uroven_code(tochka_puti.res_udivlen1));
                        else
                            key_udivlen = Cash.addBitmapToMemoryCache1(Picture.Obrezat_uroven_code(tochka_puti.res_udivlen2));
                        change(key_udivlen, tochka_puti.BMP_COLUMNS_podhod, 1);
                        x = tochka_puti.x_podhod;
                        y = tochka_puti.y_podhod;
                        walk_lvl = Level.lvl(tochka_puti.obj.x, tochka_puti.obj.y) / 10 / 10;
                        walk_room = Level.lvl(tochka_puti.obj.x, tochka_puti.obj.y) / 10 % 10;
                        walk_object = Level.lvl(tochka_puti.obj.x, tochka_puti.obj.y) % 10;
                        x5 = x;
                        y5 = y;
                        // Stopping, clearing auto and setting wnimanie hand control to Wnimanie(),
                        // which acts when the key_udivlen animation reaches its last frame.
                        xSpeed = 0;
                        srcY = 0;
                        auto = false;
                        danger = true;
                        wnimanie = true;
                        mSound.Play2(udivlenie, x, y);
                        break;
                    } else
                        walk_tochka = null;
                } else
                    walk_tochka = null;
                i++;
            }
        }
        // Arrival test: within half the speed plus one. With xSpeed -8 the window is 5, so x 103
        // and walkX 100 count as arrived.
        if (Math.abs(walkX - x) <= Math.abs(xSpeed / 2.0F) + 1) {
            // During pipec, arrival is handled once, guarded by biet. He steps 80*k left, stops,
            // takes a level-specific y and plays the 29-column s_b_w sheet, and Wody.y is set to
            // -400*k plus the y offset.
            if (Wody.pipec) {
                if (!biet) {
                    x = Math.round(x -80* GameManager.k);
                    srcY = 0;
                    xSpeed = 0;
                    if (lvl == 2) {
                        y = Math.round(121 * GameManager.k + GameManager.y_sdvig);
                    } else if (lvl == 1) {
                        y = Math.round(403 * GameManager.k + GameManager.y_sdvig);
                    }

                    change(Picture.Obrezat_uroven_code(R.drawable.s_b_w), 29, 1);

                    Wody.y = Math.round(-400 * GameManager.k + GameManager.y_sdvig);
                    biet = true;
                }
            } else if (lvl == walk_lvl && room == walk_room) {

                // An object whose predmet_bil is set and whose n is 0 is treated as having pakost.
                if (tochka_puti.obj.predmet_bil && tochka_puti.obj.n == 0) tochka_puti.obj.pakost = true;
                // A point with no action of its own but with a chained point moves on to the
                // chain. The key_action and key_pakost_action bitmaps are replaced with the dop_
                // ones preloaded for that chain, and each old bitmap is recycled before its slot
                // is refilled.
                if ((tochka_puti.res_action == 0) && (tochka_puti.tochka != null) && !tochka_puti.obj.pakost) {
                    tochka_puti = tochka_puti.tochka;
                    bmp_rec = Cash.getBitmapFromMemCache(key_action);
                    if (bmp_rec != null) {
                        bmp_rec.recycle();
                        bmp_rec = null;
                    }
                    if (!tochka_puti.obj.pakost) key_action = Cash.addBitmapToMemoryCache1(Cash.getBitmapFromMemCache(dop_key_action), key_action);

                    bmp_rec = Cash.getBitmapFromMemCache(key_pakost_action);
                    if (bmp_rec != null) {
                        bmp_rec.recycle();
                        bmp_rec = null;
                    }
                    key_pakost_action = Cash.addBitmapToMemoryCache1(Cash.getBitmapFromMemCache(dop_key_pakost_action), key_pakost_action);
                }
                // When the point needs an item and the carried inventory still has pakost_s, the
                // object gets pakost. pakost_s is cleared once the inventory's n is 0, so that
                // last use does not carry over to a later point.
                if (tochka_puti.predmet && invent != null && invent.pakost_s) {
                    tochka_puti.obj.pakost = true;
                    if (invent.n == 0)
                        invent.pakost_s = false;
                }
                // There are three pakost cases. With an approach position, agry starts at once.
                // With a step while ready, the door animation plays first. Otherwise the point's
                // pakost action plays.
                if (tochka_puti.obj.pakost) {
                    // Raising the flag sets danger, which makes AutoWalk() pick the key_run sheet.
                    // A point with a res_spec_pakost_walk resource also sets spec_alarm_walk.
                    if (tochka_puti.flag_vverh && tochka_puti.obj.pakost) {
                        tochka_puti.flag.on = true;
                        danger = true;
                        if (tochka_puti.res_spec_pakost_walk != 0)
                            spec_alarm_walk = true;
                    }
                    if (tochka_puti.podhod) {
                        // Only a target within 150 pixels of the point's own x counts. Further
                        // away, nothing is started in this branch.
                        if (Math.abs(walkX - tochka_puti.x) < 150) {
                            x = tochka_puti.x;
                            y = tochka_puti.y;
                            x5 = x;
                            y5 = y;
                            xSpeed = 0;
                            srcY = 0;
                            agry = true;
                            // Progress, zlost, the panel picture and the sound_agry sound are
                            // applied only while pakost_bila is still false for this object.
                            if (!tochka_puti.obj.pakost_bila) {
                                change(key_zl, 28, 1);
                                GameManager.plus_progress += tochka_puti.progress_lvl;
                                if (zlost > 0) {
                                    GameManager.plus_progress += 3;
                                    pakosti_podr++;
                                }
                                mSound.Play2(sound_agry, x, y);
                                bmp_min = Picture.Obrezat_akran(R.drawable.zlost);
                                zlost = 1000;
                                GameManager.panel_canvas.drawBitmap(bmp_min, 0, GameManager.panel.getHeight() - bmp_min.getHeight(), null);
                            }
                            danger = false;
                        }
                    } else if (ready && tochka_puti.step!=0) {
                        if (!goat) {
                            change(key_to, 16, 1);
                            x = tochka_puti.x;
                            y = tochka_puti.y;
                            goat = true;
                            srcY=0;
                            maxFrame = tochka_puti.step;
                            m_frame = tochka_puti.step;
                        }
                    } else {

                        // A point-specific sheet key wins. A key of 0 means the sheet loaded into
                        // key_pakost_action is used.
                        if (tochka_puti.key_pac_action == 0) {
                            change(key_pakost_action, tochka_puti.BMP_COLUMNS_pac_action, 1);
                        } else change(tochka_puti.key_pac_action, tochka_puti.BMP_COLUMNS_pac_action, 1);

                        // When the pakost action starts, the object's first picture, or its
                        // post_post_pakost_res picture, is painted straight onto the level canvas.
                        if (tochka_puti.obj.draw_obj) {

                            Level.level_canvas.drawBitmap(tochka_puti.obj.pic_obj.get(0), tochka_puti.obj.draw_x, tochka_puti.obj.draw_y, null);
                        }
                        if (tochka_puti.obj.post_object) {

                            Level.level_canvas.drawBitmap(Picture.Obrezat_uroven(tochka_puti.obj.post_post_pakost_res), tochka_puti.obj.draw_x, tochka_puti.obj.draw_y, null);
                        }


                        // x5 and y5 record where the action began. Setting action hands control to
                        // Action() later in the same pass.
                        x = tochka_puti.x_pac_action;
                        y = tochka_puti.y_pac_action;
                        x5 = x;
                        y5 = y;
                        xSpeed = 0;
                        action = true;
                        srcY = 0;
                    }
                } else if (tochka_puti.repeat_action == 0) {

                    // A non-null interrupted_tochka is a point interrupted by an alarm. It is
                    // resumed instead of moving on.
                    if (interrupted_tochka == null) {
                        // This branch means there is no action at this point, so the next point is
                        // chosen, its bitmaps loaded and the walk started. Rotating points replace
                        // their Level.put slot with the next Level.walk_peremena entry, keeping
                        // the old num_obj, and Level.obj is updated to match. With three entries
                        // walk_i goes 1, 2, 0, 1.
                        if (tochka_puti.walk_peremena) {
                            int n_ob = tochka_puti.num_obj;
                            walk_i++;
                            if (walk_i >= Level.walk_peremena.size()) walk_i = 0;
                            Level.put.set(tochka - 1, Level.walk_peremena.get(walk_i));
                            tochka_puti = Level.put.get(tochka - 1);
                            tochka_puti.num_obj = n_ob;
                            Level.obj.set(n_ob, tochka_puti.obj);
                        }
                        // Advances tochka cyclically; with 4 points, tochka 4 becomes 1. A point
                        // is taken unless its object already had pakost and the point is
                        // action-only. A point with a flag that is neither raising nor on is
                        // skipped. For a finished action-only point, its chained point is taken if
                        // it has one; otherwise the search goes on.
                        while (true) {
                            if (tochka_puti.obj != null) tochka_puti.obj.stop = false;
                            tochka++;
                            if (tochka > Level.putev_tochek) tochka = 1;
                            tochka_puti = Level.put.get(tochka - 1);
                            if (!tochka_puti.obj.pakost_bila || !tochka_puti.only_action) {
                                if (tochka_puti.flag != null && !tochka_puti.flag_vverh && !tochka_puti.flag.on) {
                                    continue;
                                }
                                break;
                            }
                            if (tochka_puti.tochka != null) {
                                tochka_puti = tochka_puti.tochka;
                                break;
                            }
                        }
                    } else {
                        tochka_puti = interrupted_tochka;
                        interrupted_tochka = null;
                    }
                    // The panel shows the new point's res_min picture.
                    bmp_min = Picture.Obrezat_akran(tochka_puti.res_min);
                    GameManager.panel_canvas.drawBitmap(bmp_min, 0, GameManager.panel.getHeight() - bmp_min.getHeight(), null);
                    if (tochka_puti.predmet && invent != null && invent.pakost_s) {
                        tochka_puti.obj.pakost = true;
                        if (invent.n == 0)
                            invent.pakost_s = false;
                    }
                    // Bitmaps for the new point are swapped in: each old one is recycled first,
                    // then a replacement is requested from GameView.mPotok with the old key. The
                    // pakost sheet is loaded only when pakost is set, and the action sheet uses
                    // the post-pakost variant once pakost_bila is set. The key_udivlen slot always
                    // gets res_udivlen1 here.
                    bmp_rec = Cash.getBitmapFromMemCache(key_pakost_action);
                    if (bmp_rec != null) {
                        bmp_rec.recycle();
                        bmp_rec = null;
                    }
                    if (tochka_puti.obj.pakost)
                        key_pakost_action = GameView.mPotok.addPic(tochka_puti.res_pac_action, key_pakost_action);


                    bmp_rec = Cash.getBitmapFromMemCache(key_action);
                    if (bmp_rec != null) {
                        bmp_rec.recycle();
                        bmp_rec = null;
                    }
                    if (!tochka_puti.obj.pakost) {

                        if (tochka_puti.post_pac_action && tochka_puti.obj.pakost_bila) {
                            key_action = GameView.mPotok.addPic(tochka_puti.res_post_pac_action, key_action);

                        } else if (tochka_puti.res_action != 0) {

                            key_action = GameView.mPotok.addPic(tochka_puti.res_action, key_action);
                        }
                    }
                    bmp_rec = Cash.getBitmapFromMemCache(key_udivlen);
                    if (bmp_rec != null) {
                        bmp_rec.recycle();
                        bmp_rec = null;
                    }

                    key_udivlen = GameView.mPotok.addPic(tochka_puti.res_udivlen1, key_udivlen);


                    // The dop_ slots are refilled only when the new point has a chained point.
                    // They are copied into the action slots when that chain is reached.
                    bmp_rec = Cash.getBitmapFromMemCache(dop_key_action);
                    if (bmp_rec != null) {
                        bmp_rec.recycle();
                        bmp_rec = null;
                    }
                    bmp_rec = Cash.getBitmapFromMemCache(dop_key_pakost_action);
                    if (bmp_rec != null) {
                        bmp_rec.recycle();
                        bmp_rec = null;
                    }

                    if (tochka_puti.tochka != null) {
                        dop_key_pakost_action = GameView.mPotok.addPic(tochka_puti.tochka.res_pac_action, dop_key_pakost_action);
                        dop_key_action = GameView.mPotok.addPic(tochka_puti.tochka.res_action, dop_key_action);
                    }


                    // Potok.potok is set after the loads are queued. Later action branches wait
                    // until it reads false before using key_action.
                    Potok.potok = true;
                    System.gc();
                    n_sound = 0;
                    repeat = tochka_puti.repeat_action;
                    // A pakost point plays its action only once.
                    if (tochka_puti.obj.pakost) repeat = 1;
                    if (tochka_puti.podhod)
                        walkX = tochka_puti.x_podhod;
                    else
                        walkX = tochka_puti.x;

                    n = 0;
                    walk_lvl = Level.lvl(tochka_puti.obj.x, tochka_puti.obj.y) / 10 / 10;
                    walk_room = Level.lvl(tochka_puti.obj.x, tochka_puti.obj.y) / 10 % 10;
                    walk_object = Level.lvl(tochka_puti.obj.x, tochka_puti.obj.y) % 10;
                    auto = true;
                    auto2 = true;
                } else if (ready && tochka_puti.step!=0) {
                    // Same door step as in the pakost case, but for an ordinary action point.
                    if (!goat) {
                        change(key_to, 16, 1);
                        x = tochka_puti.x;
                        y = tochka_puti.y;
                        goat = true;
                        maxFrame = tochka_puti.step;
                        m_frame = tochka_puti.step;
                        srcY = 0;
                    }
                } else {

                    // Once the object's pakost_bila is set, a point with post_pac_action plays
                    // that variant, with its own column count, repeat count, loop frames and
                    // position.
                    if (tochka_puti.post_pac_action && tochka_puti.obj.pakost_bila) {
                        // Polls Potok.potok, sleeping 5 between checks, and goes on only once it
                        // reads false. The key_action sheet requested earlier is used right after
                        // this loop.
                        while (Potok.potok) {
                            try {
                                GameManager.sleep(5);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        BMP_COLUMNS_action = tochka_puti.BMP_COLUMNS_post_pac_action;
                        repeat_action = tochka_puti.repeat_post_pac_action;
                        uz1_action = tochka_puti.uz1_post_pac_action;
                        uz2_action = tochka_puti.uz2_post_pac_action;
                        change(key_action, BMP_COLUMNS_action, 1);
                        x = tochka_puti.x_post_pac_action;
                        y = tochka_puti.y_post_pac_action;
                    } else {
                        while (Potok.potok) {
                            try {
                                GameManager.sleep(5);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        BMP_COLUMNS_action = tochka_puti.BMP_COLUMNS_action;
                        repeat_action = tochka_puti.repeat_action;
                        uz1_action = tochka_puti.uz1_action;
                        uz2_action = tochka_puti.uz2_action;
                        change(key_action, BMP_COLUMNS_action, 1);
                        x = tochka_puti.x_action;
                        y = tochka_puti.y_action;
                    }
                    // repeat and n restart the loop count for Action(), and k is reset to 1.
                    repeat = repeat_action;
                    x5 = x;
                    y5 = y;
                    xSpeed = 0;
                    action = true;
                    n = 0;
                    k = 1;
                    srcY = 0;
                }
            } else if (lvl != walk_lvl) {
                // Arriving on the wrong level, he enters a door at a fixed spot. On level 1 with k
                // 1 and no offsets, x 700 (above 668) is placed at 1045 and x 600 at 434, while x
                // exactly 668 keeps its position. On level 2 the spot depends on the room.
                goat = true;
                xSpeed = 0;
                xSpeed = 0;
                change(key_to, 16, 1);
                srcY = 0;
                if (lvl == 1) {
                    if (x > 668 * GameManager.k + GameManager.x_sdvig) {
                        x = Math.round(1045 * GameManager.k + GameManager.x_sdvig);
                        y = Math.round(435 * GameManager.k + GameManager.y_sdvig);
                    } else if (x < 668 * GameManager.k + GameManager.x_sdvig) {
                        x = Math.round(434 * GameManager.k + GameManager.x_sdvig);
                        y = Math.round(435 * GameManager.k + GameManager.y_sdvig);
                    }
                } else if (lvl == 2) {
                    if (room == 1) {
                        x = Math.round(1034 * GameManager.k + GameManager.x_sdvig);
                        y = Math.round(157 * GameManager.k + GameManager.y_sdvig);
                    } else if (room == 2) {
                        x = Math.round(426 * GameManager.k + GameManager.x_sdvig);
                        y = Math.round(153 * GameManager.k + GameManager.y_sdvig);
                    }
                }
            }

        } else {
            if (updoor1 || goat || goout || updoor2) {
                // standing still while entering or leaving a door
            } else {
                // Moves n_draw steps at once; for example, n_draw 2 and xSpeed -8 move him 16
                // pixels left. The step1 and step2 sounds play on frames 1 and 5.
                x = x+GameManager.n_draw * xSpeed;
                if (currentFrame == 1)
                    mSound.Play2(step1, x, y);
                else if (currentFrame == 5)
                    mSound.Play2(step2, x, y);
                // An alarm index set elsewhere redirects him once. The current point goes into
                // interrupted_tochka for later, and walkT returns to -1.
                if (walkT != -1) {
                    // A second alarm while a point is already saved is dropped, since walkT is
                    // reset either way. The alarm point's object gets pakost, so arriving there
                    // takes the pakost branch.
                    if (interrupted_tochka == null) {
                        interrupted_tochka = tochka_puti;
                        tochka_puti = Level.walk_alarm.get(walkT);
                        walkX = tochka_puti.x;
                        walkPT = walkT;
                        walkX2 = walkX;
                        tochka_puti.obj.pakost = true;
                        bmp_min = Picture.Obrezat_akran(tochka_puti.res_min);
                        GameManager.panel_canvas.drawBitmap(bmp_min, 0, GameManager.panel.getHeight() - bmp_min.getHeight(), null);
                        n = 0;
                        walk_lvl = Level.lvl(tochka_puti.obj.x, tochka_puti.obj.y) / 10 / 10;
                        walk_room = Level.lvl(tochka_puti.obj.x, tochka_puti.obj.y) / 10 % 10;
                        walk_object = Level.lvl(tochka_puti.obj.x, tochka_puti.obj.y) % 10;
                        auto = true;
                        auto2 = true;
                    }
                    walkT = -1;

                }

            }
        }

    }

    /**
     * Re-slices the current bitmap into a new grid without changing bmp; for example, an
     * 800-pixel-wide sheet with 8 columns gives 100-pixel frames.
     */
    public void change(int col, int row) {
        BMP_COLUMNS = col;
        BMP_ROWS = row;
        change = true;
        GameManager.draw = true;
        width = bmp.getWidth() / BMP_COLUMNS;
        height = bmp.getHeight() / BMP_ROWS;
        currentFrame = 0;
        maxFrame = col - 1;
    }

    /**
     * Switches to the cached sheet stored under id and records id in key, which Action() later
     * uses to recycle that sheet. Frame size uses integer division, so a 1000-pixel sheet with 12
     * columns gives 83-pixel frames. id must resolve to a bitmap, because its width is read at
     * once.
     */
    public static void change(int id, int col, int row) {
        key = id;
        GameManager.draw = true;
        change = true;
        bmp = Cash.getBitmapFromMemCache(id);
        BMP_COLUMNS = col;
        BMP_ROWS = row;
        width = bmp.getWidth() / BMP_COLUMNS;
        height = bmp.getHeight() / BMP_ROWS;
        currentFrame = 0;
        maxFrame = col - 1;
    }

    /**
     * Same as the keyed variant, but takes the bitmap directly and leaves key unchanged.
     */
    public static void change(Bitmap bmpp, int col, int row) {
        bmp = bmpp;
        GameManager.draw = true;
        BMP_COLUMNS = col;
        BMP_ROWS = row;
        change = true;
        width = bmp.getWidth() / BMP_COLUMNS;
        height = bmp.getHeight() / BMP_ROWS;
        currentFrame = 0;
        maxFrame = col - 1;
    }

    /**
     * Called each pass while auto is set and he is not in a door animation. With auto2 set, it
     * plans the route: it heads for a fixed crossing when the target level differs, then either
     * starts walking or, if ready is false, first plays key_out. Otherwise, once he is on the
     * target level, it restores the saved target, clears auto and sets the walking speed again.
     */
    public void AutoWalk() {
        l++;
        if (auto2) {
            {
                // Going from level 1 to level 2, the target becomes a fixed x that depends on the
                // wanted room; for example, room 1 with k 1 and no offset gives 1045. lvl_door
                // makes walkX2 keep the real target only the first time.
                if (lvl == 1 && walk_lvl == 2) {
                    if (!lvl_door) {
                        walkX2 = walkX;
                        lvl_door = true;
                    }
                    if (walk_room == 1) {
                        walkX = Math.round(1045 * GameManager.k + GameManager.x_sdvig);
                    }
                    if (walk_room == 2 || walk_room == 9) {
                        walkX = Math.round(434 * GameManager.k + GameManager.x_sdvig);
                    }
                }
                // Going from level 2 to level 1, the crossing depends on his current room: room 2
                // uses 426*k and any other room 1034*k.
                if (lvl == 2 && walk_lvl == 1) {
                    if (!lvl_door) {
                        walkX2 = walkX;
                        lvl_door = true;
                    }
                    if (room == 2) {
                        walkX =  Math.round(426 * GameManager.k + GameManager.x_sdvig);
                    } else {
                        walkX = Math.round(1034 * GameManager.k + GameManager.x_sdvig);
                    }
                }
            }
            l++;
            // Starting to walk resets y to his level's line (476*k, or 194*k on level 2). Clearing
            // auto2 makes this planning run only once per route.
            if (ready) {
                l++;
                auto2 = false;
                y = (int) (476 * GameManager.k + GameManager.y_sdvig);
                if (lvl == 2) y = (int) (194 * GameManager.k + GameManager.y_sdvig);
                // When danger is set, he uses the 12-by-2 key_run sheet at 16*k speed with its own
                // y. Otherwise he uses the 8-by-2 key_walk sheet at 8*k.
                if (danger) {
                    if(spec_alarm_walk){
                        xSpeed = Math.round(16 * GameManager.k);
                        y = Math.round(432 * GameManager.k + GameManager.y_sdvig);
                        if (lvl == 2) y = (int) (151 * GameManager.k + GameManager.y_sdvig);
                        change(key_run, 12, 2);
                    }else {
                        xSpeed = Math.round(16 * GameManager.k);
                        y = Math.round(432 * GameManager.k + GameManager.y_sdvig);
                        if (lvl == 2) y = (int) (151 * GameManager.k + GameManager.y_sdvig);
                        change(key_run, 12, 2);
                    }
                } else {
                    if (spec_walk) {
                        xSpeed = (int) (8 * GameManager.k);
                        change(key_walk, 8, 2);
                    } else {
                        xSpeed = (int) (8 * GameManager.k);
                        change(key_walk, 8, 2);
                    }
                }
                // Speed is made negative when the target is to his left, and the sheet row
                // follows. For example, walkX 300 from x 500 gives a negative speed and row 0.
                if (walkX < x) {
                    xSpeed = -xSpeed;
                }
                if (xSpeed > 0)
                    srcY = height;
                else
                    srcY = 0;
            } else if (!goout && !ready) {
                // When ready is false, he first plays the 18-column key_out sheet at x_out, y_out
                // with maxFrame m_frame + 1, which is 6 for a step of 5. Return() then sets ready
                // and update, and since auto2 is still set, planning runs again.
                l++;
                goout = true;
                xSpeed = 0;
                xSpeed = 0;
                change(key_out, 18, 1);
                srcY = 0;

                x = x_out;
                y = y_out;
                maxFrame = m_frame + 1;
            }
        } else if (lvl == walk_lvl && !updoor1 && !updoor2) {

            // On the target level, a target parked in walkX2 is restored and auto is cleared so
            // this method stops running, while auto2 is set for the next route. With danger set,
            // the speed here is 10*k rather than 16*k.
            if (ready) {
                y = (int) (476 * GameManager.k + GameManager.y_sdvig);
                if (lvl == 2) y = (int) (194 * GameManager.k + GameManager.y_sdvig);
                l++;
                auto2 = true;
                auto = false;
                if (lvl_door) {
                    walkX = walkX2;
                    lvl_door = false;
                }
                if (danger) {
                    if(spec_alarm_walk){
                        y = Math.round(432 * GameManager.k + GameManager.y_sdvig);
                        if (lvl == 2) y = (int) (151 * GameManager.k + GameManager.y_sdvig);
                        xSpeed = Math.round(10 * GameManager.k);
                        change(key_run, 12, 2);
                    }else {
                        y = Math.round(432 * GameManager.k + GameManager.y_sdvig);
                        if (lvl == 2) y = (int) (151 * GameManager.k + GameManager.y_sdvig);
                        xSpeed = Math.round(10 * GameManager.k);
                        change(key_run, 12, 2);
                    }
                } else {
                    if (spec_walk) {
                        xSpeed = (int) (8 * GameManager.k);
                        change(key_walk, 8, 2);
                    } else {
                        xSpeed = (int) (8 * GameManager.k);
                        change(key_walk, 8, 2);
                    }
                }
                if (walkX < x) {
                    xSpeed = -xSpeed;
                }
                if (xSpeed > 0)
                    srcY = height;
                else
                    srcY = 0;
            } else {
                // Not ready: the key_out animation is started once, guarded by goout.
                if (!goout) {
                    l++;
                    goout = true; gox = true;

                    change(key_out, 18, 1);
                    srcY = 0;
                    gox = true;
                }
            }
        }
    }

    /**
     * Door and level-crossing handling is done by Level; this wrapper and lvlDoors() only forward
     * the call.
     */
    public void Doors() {
        Level.Sosed_Doors();
    }

    public void lvlDoors() {
        Level.Sosed_lvlDoors();
    }

    /**
     * Finishes door animations. Once the frame reaches maxFrame, it clears goat and goout, flips
     * ready and asks update() for another pass, so the next step starts in the same frame. Until
     * then the step sounds play on frames 3, 7, 11 and 15.
     */
    public void Return() {
        if (goat || goout) {
            if (currentFrame >= maxFrame) {
                l++;
                gox = false;
                gox = false;
                goout = false;
                goat = false;
                ready = !ready;
                update = true;
            } else if (currentFrame == 3) mSound.PlayS(step1, x, y);
            else if (currentFrame == 7) mSound.PlayS(step2, x, y);
            else if (currentFrame == 11) mSound.PlayS(step1, x, y);
            else if (currentFrame == 15) mSound.PlayS(step2, x, y);
        }
    }

    /**
     * Runs the action animation at the current point on each pass. It plays the sound list that
     * matches the state (pakost, post-pakost or plain) and loops the frames between uz1_action and
     * uz2_action. At the last frame it either resolves a pakost or finishes the action and moves
     * on to the next or chained point.
     */
    public void Action() {
        if (tochka_puti.obj.pakost) {
            // n_sound indexes the track's frame list. The next sound plays when the frame equals
            // its listed frame, and then n_sound moves on.
            if (tochka_puti.sound_pac_action != null && n_sound <= tochka_puti.sound_pac_action.n && currentFrame == tochka_puti.sound_pac_action.frame.get(n_sound)) {
                tochka_puti.sound_pac_action.Play(n_sound, x, y);
                n_sound++;
            }
        } else if (tochka_puti.obj.pakost_bila && tochka_puti.post_pac_action) {
            if (tochka_puti.sound_post_pac_action != null && n_sound <= tochka_puti.sound_post_pac_action.n && currentFrame == tochka_puti.sound_post_pac_action.frame.get(n_sound)) {
                tochka_puti.sound_post_pac_action.Play(n_sound, x, y);
                n_sound++;
            }
        } else if (tochka_puti.sound_action != null && n_sound <= tochka_puti.sound_action.n && currentFrame == tochka_puti.sound_action.frame.get(n_sound)) {
            tochka_puti.sound_action.Play(n_sound, x, y);
            n_sound++;
        }

        // With pakost, the loop count is forced to one and n is reset on every call.
        if (tochka_puti.obj.pakost) {
            repeat = 1;
            n = 0;
        }
        // A repeat of 0 ends the action at once.
        if (repeat == 0) {
            action = false;
        } else {
            // For example, with uz1 2, uz2 5 and repeat 2, frame 5 first jumps back to 2 with n 1.
            // The next time, n becomes 2 and the same call puts the frame straight back at 5 with
            // n 3. Frames 2 to 5 therefore run twice in all before going on to maxFrame. Setting
            // change holds the jumped-to frame for one update.
            if (currentFrame == uz2_action && n < repeat) {
                n++;
                currentFrame = uz1_action;
                change = true;
            }
            if (n == repeat) {
                currentFrame = uz2_action;
                change = false;
                n++;
            }
            // At the last frame, with cont clear and agry false, a pakost action is resolved here.
            // Any other action just sets cont, so the finishing block below runs in this same
            // call.
            if ((currentFrame == maxFrame) && !cont && !agry) {
                if (tochka_puti.obj.frame_uprav) tochka_puti.obj.currentFrame = 0;

                // The smeh sound plays. n_sound 100 stops further frame sounds unless a track
                // lists more than 100 entries.
                if (tochka_puti.obj.pakost) {
                    GameManager.soundss.play(smeh, GameManager.gromkost_zv, GameManager.gromkost_zv, 0, 0, 1);
                    cont = false;
                    n_sound = 100;
                    srcY = 0;
                    // If the object's pakost was already dealt with, only cont is set.
                    if (tochka_puti.obj.pakost_bila) {
                        cont = true;
                    } else {
                        // A zlost point switches to agry. The object pictures are redrawn, the
                        // 28-column key_zl sheet plays 20*k left of the point, and progress and
                        // zlost are updated.
                        if (tochka_puti.zlost) {
                            agry = true;

                            if (!tochka_puti.obj.pakost_bila) {
                                if (tochka_puti.obj.draw_obj) {
                                    Level.level_canvas.drawBitmap(tochka_puti.obj.pic_obj.get(0), tochka_puti.obj.draw_x, tochka_puti.obj.draw_y, null);
                                }
                                if (tochka_puti.obj.post_object) {
                                    Level.level_canvas.drawBitmap(Picture.Obrezat_uroven(tochka_puti.obj.post_post_pakost_res), tochka_puti.obj.draw_x, tochka_puti.obj.draw_y, null);

                                }
                                change(key_zl, 28, 1);
                                x = Math.round(tochka_puti.x - 20 * GameManager.k);
                                y = Math.round(tochka_puti.y + 13 * GameManager.k - tochka_puti.step*3* GameManager.k);
                                mSound.Play2(sound_agry, x, y);
                            }
                            if (!tochka_puti.obj.pakost_bila) {
                                GameManager.plus_progress += tochka_puti.progress_lvl;
                                if (zlost > 0) {
                                    GameManager.plus_progress += 3;
                                    pakosti_podr++;
                                }
                                bmp_min = Picture.Obrezat_akran(R.drawable.zlost);
                                zlost = 1000;
                                GameManager.panel_canvas.drawBitmap(bmp_min, 0, GameManager.panel.getHeight() - bmp_min.getHeight(), null);
                            }
                        } else {
                            // Otherwise the pakost counts in pakosti. A repar point hands over to
                            // Repar(). Any other point marks the object done; with povtor the
                            // point's action restarts with a reloaded sheet, and without it cont
                            // is set to finish.
                            if (!tochka_puti.obj.pakost_bila) {
                                pakosti++;
                                GameManager.plus_progress += tochka_puti.progress_lvl;
                                if (zlost > 0) {
                                    GameManager.plus_progress += 3;
                                    pakosti_podr++;
                                }
                                bmp_min = Picture.Obrezat_akran(R.drawable.zlost);
                                zlost = 1000;
                                GameManager.panel_canvas.drawBitmap(bmp_min, 0, GameManager.panel.getHeight() - bmp_min.getHeight(), null);
                            }
                            if (tochka_puti.repar) {
                                repar = true;
                                action = false;

                            } else {
                                tochka_puti.obj.pakost = false;
                                tochka_puti.obj.pakost_bila = true;

                                // povtor: the sheet last set under key is recycled and walking
                                // resumes at 1*k. key_action gets res_post_pac_action, or
                                // res_action when that is 0.
                                if (tochka_puti.povtor) {

                                    xSpeed = (int) (1 * GameManager.k);
                                    bmp_rec = Cash.getBitmapFromMemCache(key);
                                    if (bmp_rec != null) {
                                        bmp_rec.recycle();
                                        bmp_rec = null;
                                    }
                                    change(key_walk, 8, 2);
                                    bmp_rec = Cash.getBitmapFromMemCache(key_action);
                                    if (bmp_rec != null) {
                                        bmp_rec.recycle();
                                        bmp_rec = null;
                                    }
                                    if (tochka_puti.res_post_pac_action != 0) {
                                        key_action = Cash.addBitmapToMemoryCache1(Picture.Obrezat_uroven_code(tochka_puti.res_post_pac_action));
                                    } else {
                                        key_action = Cash.addBitmapToMemoryCache1(Picture.Obrezat_uroven_code(tochka_puti.res_action));
                                    }
                                    n_sound = 0;
                                    action = false;
                                    n = 0;
                                } else {
                                    cont = true;
                                }
                            }
                            if(tochka_puti.post_pac_action){
                                tochka_puti.post_action = true;
                            }
                        }
                    }
                } else {
                    cont = true;
                }
            }
            // Finishing an action: a flag_vniz point lowers its flag and clears danger, the
            // object's inventory is picked up and the object's picture advances. Then he moves on.
            if ((currentFrame == maxFrame) && cont) {
                if (tochka_puti.flag_vniz) {
                    tochka_puti.flag.off = true;
                    tochka_puti.flag.on = false;
                    spec_alarm_walk = false;
                    danger = false;
                }
                // invent now refers to the object's inventory. A pakost inventory loses one use
                // per pickup unless its n is 99, which is never decremented. For example, n 2
                // gives two pickups, and at 0 its pakost is cleared.
                if (tochka_puti.obj.invent != null) {
                    invent = null;
                    invent = tochka_puti.obj.invent;
                    if (tochka_puti.obj.invent.n != 0) {
                        if (tochka_puti.obj.invent.pakost && tochka_puti.obj.invent.n != 99)
                            tochka_puti.obj.invent.n--;
                        if (invent.pakost)
                            invent.pakost_s = true;
                        if (tochka_puti.obj.invent.n == 0)
                            invent.pakost = false;
                    }
                }
                action = false;
                cont = false;
                repeat = 0;
                p = false;
                n_sound = 0;
                // Objects whose pictures cycle advance one picture per finished action, wrapping
                // to 0, so i 2 of 3 pictures becomes 0. This is skipped when the object had
                // pakost, has a post object or is a predmet_bil with n 0. For objects with an
                // inventory, it is also skipped while that inventory has pakost.
                if (tochka_puti.obj.draw_obj && !tochka_puti.obj.pakost_bila && !tochka_puti.obj.post_object && !(tochka_puti.obj.predmet_bil && tochka_puti.obj.n == 0)) {
                    if (tochka_puti.obj.invent == null) {
                        tochka_puti.obj.i++;
                        if (tochka_puti.obj.i >= tochka_puti.obj.pic_obj.size())
                            tochka_puti.obj.i = 0;
                        Level.level_canvas.drawBitmap(tochka_puti.obj.pic_obj.get(tochka_puti.obj.i), tochka_puti.obj.draw_x, tochka_puti.obj.draw_y, null);
                    } else if (!tochka_puti.obj.invent.pakost) {
                        tochka_puti.obj.i++;
                        if(tochka_puti.obj.i >= tochka_puti.obj.pic_obj.size())
                        tochka_puti.obj.i = 0;
                        Level.level_canvas.drawBitmap(tochka_puti.obj.pic_obj.get(tochka_puti.obj.i), tochka_puti.obj.draw_x, tochka_puti.obj.draw_y, null);
                    }
                }
                // No chained point: the exit spot is stored, then the next point is chosen the
                // same way Walk() does it. The difference is that spec_podhod points without
                // pakost are skipped and their flag is lowered. A saved interrupted point is
                // resumed instead.
                if (tochka_puti.tochka == null) {
                    x_out = Math.round(tochka_puti.x + 6 * GameManager.k);
                    y_out = Math.round(tochka_puti.y + 53 * GameManager.k - tochka_puti.step * 3 * GameManager.k);

                    if (interrupted_tochka == null) {
                        if (tochka_puti.walk_peremena) {
                            walk_i++;
                            if (walk_i >= Level.walk_peremena.size()) walk_i = 0;
                            Level.put.set(tochka - 1, Level.walk_peremena.get(walk_i));
                            tochka_puti = Level.put.get(tochka - 1);
                            Level.obj.set(tochka_puti.num_obj, tochka_puti.obj);

                        }
                        while (true) {
                            if (tochka_puti.obj != null) tochka_puti.obj.stop = false;
                            tochka++;
                            if (tochka > Level.putev_tochek) tochka = 1;
                            tochka_puti = Level.put.get(tochka - 1);
                            if (!tochka_puti.obj.pakost_bila || !tochka_puti.only_action) {
                                if (tochka_puti.spec_podhod && !tochka_puti.obj.pakost) {
                                    if (tochka_puti.flag_vniz) {
                                        tochka_puti.flag.off = true;
                                        tochka_puti.flag.on = false;
                                        spec_alarm_walk = false;
                                        danger = false;
                                    }
                                    continue;
                                }
                                if (tochka_puti.flag != null && !tochka_puti.flag_vverh && !tochka_puti.flag.on) {
                                    continue;
                                }
                                break;
                            }
                            if (tochka_puti.tochka != null) {
                                tochka_puti = tochka_puti.tochka;
                                break;
                            }
                        }
                    } else {
                        // Resuming an interrupted point reloads its pakost and action sheets
                        // before the common setup below.
                        tochka_puti = interrupted_tochka;

                        interrupted_tochka = null;
                        bmp_rec = Cash.getBitmapFromMemCache(key_pakost_action);
                        if (bmp_rec != null) {
                            bmp_rec.recycle();
                            bmp_rec = null;
                        }
                        if (tochka_puti.obj.predmet_bil && tochka_puti.obj.n == 0)
                            tochka_puti.obj.pakost = true;
                        if (tochka_puti.obj.pakost)
                            key_pakost_action = GameView.mPotok.addPic(tochka_puti.res_pac_action, key_pakost_action);


                        bmp_rec = Cash.getBitmapFromMemCache(key_action);
                        if (bmp_rec != null) {
                            bmp_rec.recycle();
                            bmp_rec = null;
                        }
                        if ((tochka_puti.obj.pakost))
                            ;
                        else {
                            if (tochka_puti.post_pac_action && tochka_puti.obj.pakost_bila)
                                key_action = GameView.mPotok.addPic(tochka_puti.res_post_pac_action, key_action);
                            else if (tochka_puti.res_action != 0)
                                key_action = GameView.mPotok.addPic(tochka_puti.res_action, key_action);
                        }

                    }
                    // From here the point is set up as in Walk(): the res_min picture, the item
                    // check, the bitmap swaps and the preload of the chained point's sheets,
                    // followed by Potok.potok and the walk target.
                    tochka_puti.obj.stop = false;
                    bmp_min = Picture.Obrezat_akran(tochka_puti.res_min);
                    GameManager.panel_canvas.drawBitmap(bmp_min, 0, GameManager.panel.getHeight() - bmp_min.getHeight(), null);
                    if (tochka_puti.predmet && invent != null && invent.pakost_s) {
                        tochka_puti.obj.pakost = true;
                        if (invent.n == 0) invent.pakost_s = false;
                    }
                    bmp_rec = Cash.getBitmapFromMemCache(key_pakost_action);
                    if (bmp_rec != null) {
                        bmp_rec.recycle();
                        bmp_rec = null;
                    }
                    if (tochka_puti.obj.predmet_bil && tochka_puti.obj.n == 0)
                        tochka_puti.obj.pakost = true;
                    if (tochka_puti.obj.pakost)
                        key_pakost_action = GameView.mPotok.addPic(tochka_puti.res_pac_action, key_pakost_action);


                    bmp_rec = Cash.getBitmapFromMemCache(key_action);
                    if (bmp_rec != null) {
                        bmp_rec.recycle();
                        bmp_rec = null;
                    }
                    if ((tochka_puti.obj.pakost))
                        ;
                    else {
                        if (tochka_puti.post_pac_action && tochka_puti.obj.pakost_bila)
                            key_action = GameView.mPotok.addPic(tochka_puti.res_post_pac_action, key_action);
                        else if (tochka_puti.res_action != 0)
                            key_action = GameView.mPotok.addPic(tochka_puti.res_action, key_action);
                    }

                    bmp_rec = Cash.getBitmapFromMemCache(key_udivlen);
                    if (bmp_rec != null) {
                        bmp_rec.recycle();
                        bmp_rec = null;
                    }
                    key_udivlen = GameView.mPotok.addPic(tochka_puti.res_udivlen1, key_udivlen);

                    bmp_rec = Cash.getBitmapFromMemCache(dop_key_action);
                    if (bmp_rec != null) {
                        bmp_rec.recycle();
                        bmp_rec = null;
                    }
                    bmp_rec = Cash.getBitmapFromMemCache(dop_key_pakost_action);
                    if (bmp_rec != null) {
                        bmp_rec.recycle();
                        bmp_rec = null;
                    }
                    if (tochka_puti.tochka != null) {

                        dop_key_pakost_action = GameView.mPotok.addPic(tochka_puti.tochka.res_pac_action, dop_key_pakost_action);
                        dop_key_action = GameView.mPotok.addPic(tochka_puti.tochka.res_action, dop_key_action);
                    }
                    Potok.potok = true;


                    System.gc();
                    n_sound = 0;

                    repeat = tochka_puti.repeat_action;
                    if (tochka_puti.obj.pakost) repeat = 1;

                    if (tochka_puti.podhod)
                        walkX = tochka_puti.x_podhod;
                    else
                        walkX = tochka_puti.x;
                    n = 0;
                    walk_lvl = Level.lvl(tochka_puti.obj.x, tochka_puti.obj.y) / 10 / 10;
                    walk_room = Level.lvl(tochka_puti.obj.x, tochka_puti.obj.y) / 10 % 10;
                    walk_object = Level.lvl(tochka_puti.obj.x, tochka_puti.obj.y) % 10;
                    auto = true;
                    auto2 = true;
                    // A pending alarm is taken here too, and the point just chosen is saved in
                    // interrupted_tochka.
                    if (walkT != -1) {
                        if (interrupted_tochka == null) {
                            interrupted_tochka = tochka_puti;
                            tochka_puti = Level.walk_alarm.get(walkT);
                            walkX = tochka_puti.x;
                            walkX2 = walkX;
                            walkPT = walkT;
                            tochka_puti.obj.pakost = true;
                            bmp_min = Picture.Obrezat_akran(tochka_puti.res_min);
                            GameManager.panel_canvas.drawBitmap(bmp_min, 0, GameManager.panel.getHeight() - bmp_min.getHeight(), null);
                            n = 0;
                            walk_lvl = Level.lvl(tochka_puti.obj.x, tochka_puti.obj.y) / 10 / 10;
                            walk_room = Level.lvl(tochka_puti.obj.x, tochka_puti.obj.y) / 10 % 10;
                            walk_object = Level.lvl(tochka_puti.obj.x, tochka_puti.obj.y) % 10;
                            auto = true;
                            auto2 = true;
                        }
                        walkT = -1;
                    }
                    // At a spec_podhod point agry starts at once, with no walk, and auto is
                    // cleared. The key_zl sheet, progress and zlost are applied only while the
                    // object's pakost_bila is false.
                    if (tochka_puti.spec_podhod) {
                        auto = false;
                        auto2 = true;
                        x = tochka_puti.x;
                        y = tochka_puti.y;
                        x5 = x;
                        y5 = y;
                        xSpeed = 0;
                        srcY = 0;
                        agry = true;
                        if (!tochka_puti.obj.pakost_bila) {
                            change(key_zl, 28, 1);
                            x = Math.round(tochka_puti.x - 20 * GameManager.k);
                            y = Math.round(tochka_puti.y + 13 * GameManager.k - tochka_puti.step*3* GameManager.k);
                            GameManager.plus_progress += tochka_puti.progress_lvl;
                            if (zlost > 0) {
                                GameManager.plus_progress += 3;
                                pakosti_podr++;
                            }
                            mSound.Play2(sound_agry, x, y);
                            bmp_min = Picture.Obrezat_akran(R.drawable.zlost);
                            zlost = 1000;
                            GameManager.panel_canvas.drawBitmap(bmp_min, 0, GameManager.panel.getHeight() - bmp_min.getHeight(), null);
                        }
                    }
                } else {
                    // Chained point: the next step starts without walking. The preloaded dop_
                    // sheets are copied into the action and pakost slots, and the flag and item
                    // rules are applied. Then either the pakost action or the normal or
                    // post-pakost action starts at once.
                    tochka_puti = tochka_puti.tochka;
                    if (tochka_puti.predmet && invent != null && invent.pakost_s) {
                        tochka_puti.obj.pakost = true;
                        if (invent.n == 0) invent.pakost_s = false;
                    }

                    if (tochka_puti.flag_vverh && tochka_puti.obj.pakost) {
                        tochka_puti.flag.on = true;
                        danger = true;
                        if (tochka_puti.res_spec_pakost_walk != 0)
                            spec_alarm_walk = true;
                    }
                    repeat = tochka_puti.repeat_action;
                    if (tochka_puti.obj.pakost) repeat = 1;
                    n = 0;
                    bmp_rec = Cash.getBitmapFromMemCache(key_pakost_action);
                    if (bmp_rec != null) {
                        bmp_rec.recycle();
                        bmp_rec = null;
                    }
                    bmp_rec = Cash.getBitmapFromMemCache(key_action);
                    if (bmp_rec != null) {
                        bmp_rec.recycle();
                        bmp_rec = null;
                    }
                    key_action = Cash.addBitmapToMemoryCache1(Cash.getBitmapFromMemCache(dop_key_action), key_action);
                    key_pakost_action = Cash.addBitmapToMemoryCache1(Cash.getBitmapFromMemCache(dop_key_pakost_action), key_pakost_action);
                    if (tochka_puti.obj.pakost) {

                        if (tochka_puti.key_pac_action == 0) {
                            change(key_pakost_action, tochka_puti.BMP_COLUMNS_pac_action, 1);
                        } else change(tochka_puti.key_pac_action, tochka_puti.BMP_COLUMNS_pac_action, 1);

                        if (tochka_puti.obj.draw_obj) {

                            Level.level_canvas.drawBitmap(tochka_puti.obj.pic_obj.get(0), tochka_puti.obj.draw_x, tochka_puti.obj.draw_y, null);
                        }
                        if (tochka_puti.obj.post_object) {

                            Level.level_canvas.drawBitmap(Picture.Obrezat_uroven(tochka_puti.obj.post_post_pakost_res), tochka_puti.obj.draw_x, tochka_puti.obj.draw_y, null);
                        }


                        x = tochka_puti.x_pac_action;
                        y = tochka_puti.y_pac_action;
                        x5 = x;
                        y5 = y;
                        xSpeed = 0;
                        action = true;
                        srcY = 0;
                    } else {
                        if (tochka_puti.post_pac_action && tochka_puti.obj.pakost_bila) {
                            while (Potok.potok) {
                                try {
                                    GameManager.sleep(5);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            BMP_COLUMNS_action = tochka_puti.BMP_COLUMNS_post_pac_action;
                            repeat_action = tochka_puti.repeat_post_pac_action;
                            uz1_action = tochka_puti.uz1_post_pac_action;
                            uz2_action = tochka_puti.uz2_post_pac_action;
                            change(key_action, BMP_COLUMNS_action, 1);
                            x = tochka_puti.x_post_pac_action;
                            y = tochka_puti.y_post_pac_action;
                        } else {
                            while (Potok.potok) {
                                try {
                                    GameManager.sleep(5);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            BMP_COLUMNS_action = tochka_puti.BMP_COLUMNS_action;
                            repeat_action = tochka_puti.repeat_action;
                            uz1_action = tochka_puti.uz1_action;
                            uz2_action = tochka_puti.uz2_action;
                            change(key_action, BMP_COLUMNS_action, 1);
                            x = tochka_puti.x_action;
                            y = tochka_puti.y_action;
                        }
                        repeat = repeat_action;
                        x5 = x;
                        y5 = y;
                        xSpeed = 0;
                        action = true;
                        n = 0;
                        k = 1;
                        srcY = 0;
                    }
                }
            }
        }
    }

    /**
     * Ends the agry state at the key_zl animation's last frame, or at once if the object is
     * already done. A repar point then goes to Repar(). Otherwise the object is marked done and
     * counted once in pakosti. With povtor the point's action restarts; without it cont is set.
     */
    public void Agry() {
        if ((currentFrame == maxFrame) || tochka_puti.obj.pakost_bila) {
            agry = false;

            if (tochka_puti.repar) {
                repar = true;
                action = false;
            } else {
                if (!tochka_puti.obj.pakost_bila) pakosti++;
                tochka_puti.obj.pakost = false;
                tochka_puti.obj.pakost_bila = true;
                // A sprite object gets its res picture reloaded, its columns restored and its
                // frame reset. Its width is the picture width over BMP_COLUMNS.
                if (tochka_puti.obj.sprite) {
                    tochka_puti.obj.bmp = Picture.Obrezat_uroven(tochka_puti.obj.res);
                    tochka_puti.obj.BMP_COLUMNS_ = tochka_puti.obj.BMP_COLUMNS;
                    tochka_puti.obj.width = tochka_puti.obj.bmp.getWidth() / tochka_puti.obj.BMP_COLUMNS_;
                    tochka_puti.obj.currentFrame = 0;
                }

                if (tochka_puti.povtor) {
                    // update requests one more pass of the step loop in this frame.
                    update = true;
                    xSpeed = (int) (1 * GameManager.k);
                    change(key_walk, 8, 2);
                    if (tochka_puti.res_post_pac_action != 0) {
                        key_action = Cash.addBitmapToMemoryCache1(Picture.Obrezat_uroven_code(tochka_puti.res_post_pac_action));
                    } else {
                        key_action = Cash.addBitmapToMemoryCache1(Picture.Obrezat_uroven_code(tochka_puti.res_action));
                    }
                    walkX = x;
                    n_sound = 0;
                    action = false;
                    n = 0;
                    if (tochka_puti.post_pac_action && tochka_puti.obj.pakost_bila) {
                        while (Potok.potok) {
                            try {
                                GameManager.sleep(5);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        BMP_COLUMNS_action = tochka_puti.BMP_COLUMNS_post_pac_action;
                        repeat_action = tochka_puti.repeat_post_pac_action;
                        uz1_action = tochka_puti.uz1_post_pac_action;
                        uz2_action = tochka_puti.uz2_post_pac_action;
                        change(key_action, BMP_COLUMNS_action, 1);
                        x = tochka_puti.x_post_pac_action;
                        y = tochka_puti.y_post_pac_action;
                    } else {
                        while (Potok.potok) {
                            try {
                                GameManager.sleep(5);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        BMP_COLUMNS_action = tochka_puti.BMP_COLUMNS_action;
                        repeat_action = tochka_puti.repeat_action;
                        uz1_action = tochka_puti.uz1_action;
                        uz2_action = tochka_puti.uz2_action;
                        change(key_action, BMP_COLUMNS_action, 1);
                        x = tochka_puti.x_action;
                        y = tochka_puti.y_action;
                    }
                    repeat = repeat_action;
                    x5 = x;
                    y5 = y;
                    walkX = x;
                    xSpeed = 0;
                    action = true;
                    n = 0;
                    k = 1;
                    srcY = 0;
                } else {
                    cont = true;
                }
            }
            if(tochka_puti.post_pac_action){
                tochka_puti.post_action = true;
            }
            // The panel returns to the point's res_min picture.
            bmp_min = Picture.Obrezat_akran(tochka_puti.res_min);
            GameManager.panel_canvas.drawBitmap(bmp_min, 0, GameManager.panel.getHeight() - bmp_min.getHeight(), null);
        }
    }

    /**
     * Acts at the last frame of the key_udivlen animation: the smeh sound plays first. On a zlost
     * point it switches to agry, adding progress and resetting zlost while pakost_bila is false.
     * Otherwise it sends him to walk to the point's own position.
     */
    public void Wnimanie() {
        if (currentFrame == maxFrame) {
            GameManager.soundss.play(smeh, GameManager.gromkost_zv, GameManager.gromkost_zv, 0, 0, 1);
            if (tochka_puti.zlost) {
                agry = true;
                if (!tochka_puti.obj.pakost_bila) {
                    wnimanie = false;
                    agry = true;
                    change(key_zl, 28, 1);
                    n_sound = 100;
                    srcY = 0;
                    agry = true;

                    GameManager.plus_progress += tochka_puti.progress_lvl;
                    if (zlost > 0) {
                        GameManager.plus_progress += 3;
                        pakosti_podr++;
                    }

                    x = Math.round(tochka_puti.x - 20 * GameManager.k);
                    y = Math.round(tochka_puti.y + 13 * GameManager.k - tochka_puti.step*3* GameManager.k);
                    mSound.Play2(sound_agry, x, y);
                    bmp_min = Picture.Obrezat_akran(R.drawable.zlost);
                    zlost = 1000;
                    GameManager.panel_canvas.drawBitmap(bmp_min, 0, GameManager.panel.getHeight() - bmp_min.getHeight(), null);
                }
            } else {
                // The target level, room and object come from the point's object. auto and auto2
                // make AutoWalk() plan the route again.
                walkX = tochka_puti.x;
                walkY = tochka_puti.y;
                walk_lvl = Level.lvl(tochka_puti.obj.x, tochka_puti.obj.y) / 10 / 10;
                walk_room = Level.lvl(tochka_puti.obj.x, tochka_puti.obj.y) / 10 % 10;
                walk_object = Level.lvl(tochka_puti.obj.x, tochka_puti.obj.y) % 10;
                auto = true;
                auto2 = true;
                wnimanie = false;
            }
        }
    }

    /**
     * Works in two phases. First, unless a door animation is due, it places him 11*k right and
     * 40*k minus step*3*k below the point with the 13-column key_rep sheet; with k 1, step 2 and a
     * point at (300, 200) that gives (311, 234). Then sounds play on frames 0 and 6, and at the
     * last frame the object is marked done.
     */
    public void Repar() {
        if (tochka_puti.repar) {
            if (!repar1) {
                if (ready && (tochka_puti.step != 0)) {
                    if (!goat) {
                        change(key_to, 16, 1);
                        x = tochka_puti.x;
                        y = tochka_puti.y;
                        goat = true;
                        maxFrame = tochka_puti.step;
                        m_frame = tochka_puti.step;
                    }
                } else {
                    change(key_rep, 13, 1);
                    x = Math.round(tochka_puti.x + 11 * GameManager.k);
                    y = Math.round(tochka_puti.y + 40 * GameManager.k - tochka_puti.step*3* GameManager.k);
                    x5 = x;
                    y5 = y;
                    xSpeed = 0;
                    srcY = 0;
                    repar1 = true;
                }
            } else {
                if (currentFrame == 6)
                    mSound.PlayS(rep2, x, y);
                else if (currentFrame == 0)
                    mSound.PlayS(rep1, x, y);
                if (currentFrame == maxFrame) {
                    danger = false;
                    // A non-null walk_tochka means this came from Walk()'s diversion. The saved
                    // point is restored as tochka_puti and becomes the new walk target.
                    if (walk_tochka != null) {
                        if (!tochka_puti.obj.pakost_bila) pakosti++;
                        tochka_puti.obj.pakost = false;
                        tochka_puti.obj.pakost_bila = true;
                        if (tochka_puti.obj.sprite) {
                            tochka_puti.obj.bmp = Picture.Obrezat_uroven(tochka_puti.obj.res);
                            tochka_puti.obj.BMP_COLUMNS_ = tochka_puti.obj.BMP_COLUMNS;
                            tochka_puti.obj.width = tochka_puti.obj.bmp.getWidth() / tochka_puti.obj.BMP_COLUMNS_;
                            tochka_puti.obj.currentFrame = 0;
                        }
                        if (tochka_puti.obj.draw_obj) {

                            Level.level_canvas.drawBitmap(tochka_puti.obj.pic_obj.get(0), tochka_puti.obj.draw_x, tochka_puti.obj.draw_y, null);
                        }
                        x_out = Math.round(tochka_puti.x + 6 * GameManager.k);
                        y_out = Math.round(tochka_puti.y + 53 * GameManager.k- tochka_puti.step*3* GameManager.k);
                        tochka_puti = walk_tochka;
                        walk_tochka = null;
                        bmp_min = Picture.Obrezat_akran(tochka_puti.res_min);
                        GameManager.panel_canvas.drawBitmap(bmp_min, 0, GameManager.panel.getHeight() - bmp_min.getHeight(), null);
                        walkX = tochka_puti.x;
                        n = 0;
                        walk_lvl = Level.lvl(tochka_puti.obj.x, tochka_puti.obj.y) / 10 / 10;
                        walk_room = Level.lvl(tochka_puti.obj.x, tochka_puti.obj.y) / 10 % 10;
                        walk_object = Level.lvl(tochka_puti.obj.x, tochka_puti.obj.y) % 10;
                        auto = true;
                        auto2 = true;
                        repar = false;
                        repar1 = false;
                        n_sound = 0;
                        repeat = tochka_puti.repeat_action;
                        if (tochka_puti.obj.pakost) repeat = 1;


                    } else {

                        // With povtor, the point's action restarts with a reloaded sheet, as in
                        // Agry().
                        if (tochka_puti.povtor) {
                            update = true;
                            xSpeed = (int) (1 * GameManager.k);
                            change(key_walk, 8, 2);
                            bmp_rec = Cash.getBitmapFromMemCache(key_action);
                            if (bmp_rec != null) {
                                bmp_rec.recycle();
                                bmp_rec = null;
                            }
                            if (tochka_puti.res_post_pac_action != 0) {
                                key_action = Cash.addBitmapToMemoryCache1(Picture.Obrezat_uroven_code(tochka_puti.res_post_pac_action));
                            } else {
                                key_action = Cash.addBitmapToMemoryCache1(Picture.Obrezat_uroven_code(tochka_puti.res_action));
                            }
                            walkX = x;
                            n_sound = 0;
                            action = false;
                            n = 0;
                            action = true;
                            if (!tochka_puti.obj.pakost_bila)
                                pakosti++;
                            tochka_puti.obj.pakost = false;
                            tochka_puti.obj.pakost_bila = true;
                            if (tochka_puti.obj.sprite) {
                                tochka_puti.obj.bmp = Picture.Obrezat_uroven(tochka_puti.obj.res);
                                tochka_puti.obj.BMP_COLUMNS_ = tochka_puti.obj.BMP_COLUMNS;
                                tochka_puti.obj.width = tochka_puti.obj.bmp.getWidth() / tochka_puti.obj.BMP_COLUMNS_;
                                tochka_puti.obj.currentFrame = 0;
                            }
                            if (tochka_puti.obj.draw_obj) {

                                Level.level_canvas.drawBitmap(tochka_puti.obj.pic_obj.get(0), tochka_puti.obj.draw_x, tochka_puti.obj.draw_y, null);
                            }
                            if (tochka_puti.post_pac_action && tochka_puti.obj.pakost_bila) {
                                while (Potok.potok) {
                                    try {
                                        GameManager.sleep(5);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                BMP_COLUMNS_action = tochka_puti.BMP_COLUMNS_post_pac_action;
                                repeat_action = tochka_puti.repeat_post_pac_action;
                                uz1_action = tochka_puti.uz1_post_pac_action;
                                uz2_action = tochka_puti.uz2_post_pac_action;
                                change(key_action, BMP_COLUMNS_action, 1);
                                x = tochka_puti.x_post_pac_action;
                                y = tochka_puti.y_post_pac_action;
                            } else {
                                while (Potok.potok) {
                                    try {
                                        GameManager.sleep(5);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                BMP_COLUMNS_action = tochka_puti.BMP_COLUMNS_action;
                                repeat_action = tochka_puti.repeat_action;
                                uz1_action = tochka_puti.uz1_action;
                                uz2_action = tochka_puti.uz2_action;
                                change(key_action, BMP_COLUMNS_action, 1);
                                x = tochka_puti.x_action;
                                y = tochka_puti.y_action;
                            }
                            repeat = repeat_action;
                            x5 = x;
                            y5 = y;
                            walkX = x;
                            xSpeed = 0;
                            action = true;
                            n = 0;
                            k = 1;
                            srcY = 0;
                        } else {
                            // action is set with cont, repeat 1 and n 2, so Action() skips the
                            // frame loop. Action() runs right after Repar() in the same pass while
                            // the frame is at maxFrame, so the action finishes at once.
                            cont = true;
                            action = true;
                            cont = true;
                            repeat = 1;
                            n = 2;
                            if (!tochka_puti.obj.pakost_bila)
                                pakosti++;
                            tochka_puti.obj.pakost = false;
                            tochka_puti.obj.pakost_bila = true;
                            if (tochka_puti.obj.sprite) {
                                tochka_puti.obj.bmp = Picture.Obrezat_uroven(tochka_puti.obj.res);
                                tochka_puti.obj.BMP_COLUMNS_ = tochka_puti.obj.BMP_COLUMNS;
                                tochka_puti.obj.width = tochka_puti.obj.bmp.getWidth() / tochka_puti.obj.BMP_COLUMNS_;
                                tochka_puti.obj.currentFrame = 0;
                            }
                            if (tochka_puti.obj.draw_obj) {

                                Level.level_canvas.drawBitmap(tochka_puti.obj.pic_obj.get(0), tochka_puti.obj.draw_x, tochka_puti.obj.draw_y, null);
                            }
                        }
                        repar = false;
                        repar1 = false;
                    }
                }
            }
        } else {
            // A point without repar just clears the flag.
            repar = false;
        }
    }
}

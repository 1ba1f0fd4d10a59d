package cn.norvavio.work.base.message.reddot;

import cn.norvavio.work.base.message.reddot.a.HtcBadger;
import cn.norvavio.work.base.message.reddot.a.MiuiBadger;

/**
 * Picks the badger for the home screen app.
 */
public class BadgerType {

    public static Badger forHomePackage(String homePackage) {
        Badger[] badgers = {new HtcBadger(), new MiuiBadger()};
        for (Badger badger : badgers) {
            if (badger.getSupportedPackages().contains(homePackage)) {
                return badger;
            }
        }
        return new Badger();
    }
}

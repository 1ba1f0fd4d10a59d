package cn.norvavio.work.baseshare.service.appmarket;

public enum AppStatus {
    /**
     * Ordinals are parcelled by AppQueryResult; reordering changes how values decode.
     */
    app_usable, app_not_added_yet, no_such_app_in_market, unable_to_get_app_info
}

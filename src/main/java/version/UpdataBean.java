package version;

/**
 * The update file (a JSON text): Alert "0" means normal service, anything else maintenance with
 * the notice in Msg; Results describes the newest version.
 */
public class UpdataBean {
    private String Alert;
    private String Msg;
    private ResultsBean Results;

    public String getAlert() {
        return Alert;
    }

    public String getMsg() {
        return Msg;
    }

    public ResultsBean getResults() {
        return Results;
    }

    public static class ResultsBean {
        private String Version;
        private String DownUrl;
        private String ReleaseNotes;
        private String IsOnlineUpdate;

        public String getVersion() {
            return Version;
        }

        public String getDownUrl() {
            return DownUrl;
        }

        public String getReleaseNotes() {
            return ReleaseNotes;
        }

        public String getIsOnlineUpdate() {
            return IsOnlineUpdate;
        }
    }
}

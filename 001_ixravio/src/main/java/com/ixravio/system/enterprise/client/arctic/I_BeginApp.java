/*
 * Names integer positions for a Request and a Reply. Each constant is a position counted from 0. A
 * nested interface whose name ends in an underscore numbers the sub-entries of the constant with
 * the same name, starting again at 0. For example, Request.TASKLIST is 19 and
 * Request.TASKLIST_.SUBORDINATE_IND is 1. Interface fields are implicitly public static final, so
 * the explicit final changes nothing.
 */
package com.ixravio.system.enterprise.client.arctic;

interface I_BeginApp {

    /**
     * Positions 0 to 21, consecutive, with no gaps or repeats.
     */
    interface Request {

        final int APPLICATION_NUMBER = 0;
        final int USERNAME = 1;
        final int START_DT_TM = 2;
        final int APPLICATION_IMAGE = 3;
        final int APPLICATION_DIR = 4;
        final int DEVICE_LOCATION = 5;
        final int DEVICE_ADDRESS = 6;
        final int DEFAULT_LOCATION = 7;
        final int CLIENT_NODE_NAME = 8;
        final int APPLICATION_VERSION = 9;
        final int TCPIP_ADDRESS = 10;
        final int LOGDIRECTORY = 11;
        final int PARAMS_FLAG = 12;
        final int PARAMLIST = 13;
        final int CLIENT_LOG_LEVEL = 14;
        final int LOG_LEVEL = 15;
        final int REQUEST_LOG_LEVEL = 16;
        final int APPLICATION_INI_IND = 17;
        final int LOG_ACCESS_IND = 18;
        final int TASKLIST = 19;
        /**
         * Shares its name with Reply.CLIENTREQINFO_.UPDT_APPLCTX and Reply.REQINFO_.UPDT_APPLCTX
         * but has a different number (20 versus 1), so these constants must be read through their
         * enclosing interface.
         */
        final int UPDT_APPLCTX = 20;
        final int NOATR_IND = 21;

        interface TASKLIST_ {

            final int TASK_NUMBER = 0;
            final int SUBORDINATE_IND = 1;
        }

        interface PARAMLIST_ {

            final int PARAMETER = 0;
            final int VALUE = 1;
        }

    }

    /**
     * Positions 0 to 5; the nested interfaces below are declared in a different order from these
     * constants, which has no effect on their values.
     */
    interface Reply {

        final int REQINFO = 0;
        final int CLIENTREQINFO = 1;
        final int AUTHORIZEDTASKS = 2;
        final int APPPREFERENCES = 3;
        final int STATUS_DATA = 4;
        final int SRVDATE = 5;

        interface STATUS_DATA_ {

            final int STATUS = 0;
            final int SUBSTATUS = 1;
            final int SUBEVENTSTATUS = 2;

            /**
             * Two levels deep: it numbers the entries under SUBEVENTSTATUS, which is itself
             * position 2 within Reply.STATUS_DATA.
             */
            interface SUBEVENTSTATUS_ {

                final int OPERATIONNAME = 0;
                final int OPERATIONSTATUS = 1;
                final int TARGETOBJECTNAME = 2;
                final int TARGETOBJECTVALUE = 3;
            }
        }

        interface APPPREFERENCES_ {

            final int QUAL = 0;

            /**
             * APPPREFERENCES and AUTHORIZEDTASKS each hold a single entry QUAL at 0, and their
             * QUAL_ interfaces give the positions beneath it.
             */
            interface QUAL_ {

                final int SECTION = 0;
                final int PARAMETER_DATA = 1;
                final int PERSON_ID = 2;
            }
        }

        interface AUTHORIZEDTASKS_ {

            final int QUAL = 0;

            interface QUAL_ {

                final int TASK_NUMBER = 0;
                final int REQUEST_NUMBER = 1;
                final int EXPERT_IND = 2;
                final int REQUESTCLASS = 3;
                final int CACHETIME = 4;
                final int CPMSEND_IND = 5;
                final int PROCESSCLASS = 6;
                final int REQUESTBINDING = 7;
            }
        }

        /**
         * Positions 0 to 5 match REQINFO_ name for name; from 6 onward the two differ, for example
         * 6 is LOG_LEVEL here but REQUEST_LOG_LEVEL in REQINFO_.
         */
        interface CLIENTREQINFO_ {

            final int UPDT_ID = 0;
            final int UPDT_APPLCTX = 1;
            final int UPDT_APPID = 2;
            final int POSITION_CD = 3;
            final int LOCATION_CD = 4;
            final int DEFAULT_LOC_CD = 5;
            final int LOG_LEVEL = 6;
            final int DEVICE_ADDRESS = 7;
            final int DEVICE_LOCATION = 8;
            final int APPLICATION_NAME = 9;
            final int USERNAME = 10;
            final int PERSON_NAME = 11;
            final int PHYSICIAN_IND = 12;
            final int EMAIL = 13;
            final int APP_CACHE_IND = 14;
        }

        interface REQINFO_ {

            final int UPDT_ID = 0;
            final int UPDT_APPLCTX = 1;
            final int UPDT_APPID = 2;
            final int POSITION_CD = 3;
            final int LOCATION_CD = 4;
            final int DEFAULT_LOC_CD = 5;
            final int REQUEST_LOG_LEVEL = 6;
            final int QUAL = 7;
            final int CLIENT_NODE_NAME = 8;

            /**
             * Shares the TASK_NUMBER and REQUEST_NUMBER positions with AUTHORIZEDTASKS_.QUAL_, but
             * CPMSEND_IND is 2 here and 5 there.
             */
            interface QUAL_ {

                final int TASK_NUMBER = 0;
                final int REQUEST_NUMBER = 1;
                final int CPMSEND_IND = 2;
            }
        }
    }
}

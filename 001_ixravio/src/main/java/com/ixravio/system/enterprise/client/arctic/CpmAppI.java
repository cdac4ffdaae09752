/*
 * Numbers the fields of a set of request and reply records, one nested interface per record, each
 * constant a zero-based position counting up by one in declaration order. A nested interface whose
 * name ends in an underscore numbers the entries of the enclosing field of the same name. For
 * example, Request6090.TASKLIST is 19 and TASKLIST_.TASK_NUMBER is 0. Several layouts are repeated
 * as separate copies, such as the status block shared by four replies, so changing one copy does
 * not change the others. Only int constants and nested interfaces are declared.
 */
package com.ixravio.system.enterprise.client.arctic;

/**
 * Package-private, so only this package sees the constants; interface members are implicitly
 * public, static and final.
 */
interface CpmAppI {

    /**
     * Load mode at 0 and last update time at 1, the same layout as PrivateScript.REQUESTDATA_.
     */
    static interface StartupRequestData {
        static final int LOADMODE = 0;
        static final int LASTUPDT_DT_TM = 1;
    }

    /**
     * Request6099 and Request6098 share this layout: a load-all flag at 0 and a request list at 1
     * whose entries hold only a request number.
     */
    static interface Request6099 {
        static final int LOAD_ALL_IND = 0;
        static final int REQUESTS = 1;
        static interface REQUESTS_ {
            static final int REQUEST_NUMBER = 0;
        }
    }

    static interface Request6098 {
        static final int LOAD_ALL_IND = 0;
        static final int REQUESTS = 1;
        static interface REQUESTS_ {
            static final int REQUEST_NUMBER = 0;
        }
    }

    /**
     * Three scalar fields (person, position and task) at 0 through 2, with no list.
     */
    static interface Request6096 {
        static final int PERSON_ID = 0;
        static final int POSITION_CD = 1;
        static final int TASK_NUMBER = 2;
    }

    /**
     * A single field, at 0.
     */
    static interface Request6094 {
        static final int UPDT_APPLCTX = 0;
    }

    /**
     * QUAL at 2 is a list; each entry has a section at 0 and parameter data at 1.
     */
    static interface Request6092 {
        static final int APP_ID = 0;
        static final int UPDT_ID = 1;
        static final int QUAL = 2;
        static interface QUAL_ {
            static final int SECTION = 0;
            static final int PARAMETER_DATA = 1;
        }
    }

    /**
     * Twenty-two fields, 0 through 21; PARAMLIST at 13 and TASKLIST at 19 are lists numbered by
     * the two nested interfaces below.
     */
    static interface Request6090 {
        static final int APPLICATION_NUMBER = 0;
        static final int USERNAME = 1;
        static final int START_DT_TM = 2;
        static final int APPLICATION_IMAGE = 3;
        static final int APPLICATION_DIR = 4;
        static final int DEVICE_LOCATION = 5;
        static final int DEVICE_ADDRESS = 6;
        static final int DEFAULT_LOCATION = 7;
        static final int CLIENT_NODE_NAME = 8;
        static final int APPLICATION_VERSION = 9;
        static final int TCPIP_ADDRESS = 10;
        static final int LOGDIRECTORY = 11;
        static final int PARAMS_FLAG = 12;
        static final int PARAMLIST = 13;
        static final int CLIENT_LOG_LEVEL = 14;
        static final int LOG_LEVEL = 15;
        static final int REQUEST_LOG_LEVEL = 16;
        static final int APPLICATION_INI_IND = 17;
        static final int LOG_ACCESS_IND = 18;
        static final int TASKLIST = 19;
        static final int UPDT_APPLCTX = 20;
        static final int NOATR_IND = 21;
        /**
         * Each task entry has a task number at 0 and a subordinate flag at 1.
         */
        static interface TASKLIST_ {
            static final int TASK_NUMBER = 0;
            static final int SUBORDINATE_IND = 1;
        }
        /**
         * Each parameter entry pairs a name at 0 with its value at 1.
         */
        static interface PARAMLIST_ {
            static final int PARAMETER = 0;
            static final int VALUE = 1;
        }
    }

    /**
     * 6099 is the name CrmInterfaceDecorator calls to load binding overrides. Its reply puts a
     * validity time and a time to live ahead of the request list and status block.
     */
    static interface Reply6099 {
        static final int VALID_AS_OF = 0;
        static final int TIME_TO_LIVE = 1;
        static final int REQUESTS = 2;
        static final int STATUS_DATA = 3;
        /**
         * Status at 0, substatus at 1 and a sub-event list at 2; the same layout recurs in
         * Reply6098, Reply6090 and RepStartup.
         */
        static interface STATUS_DATA_ {
            static final int STATUS = 0;
            static final int SUBSTATUS = 1;
            static final int SUBEVENTSTATUS = 2;
            /**
             * Each sub-event entry gives an operation, its status, a target object and its value,
             * at 0 through 3.
             */
            static interface SUBEVENTSTATUS_ {
                static final int OPERATIONNAME = 0;
                static final int OPERATIONSTATUS = 1;
                static final int TARGETOBJECTNAME = 2;
                static final int TARGETOBJECTVALUE = 3;
            }
        }
        /**
         * Each request entry holds the request number at 0, a binding override at 1 and a request
         * class at 2.
         */
        static interface REQUESTS_ {
            static final int REQUEST_NUMBER = 0;
            static final int BINDING_OVERRIDE = 1;
            static final int REQUESTCLASS = 2;
        }
    }

    /**
     * Differs from Reply6099 at the top: one next-refresh time replaces the validity and
     * time-to-live fields, so REQUESTS sits at 1 and STATUS_DATA at 2 instead of 2 and 3.
     */
    static interface Reply6098 {
        static final int NEXT_REFRESH_DT_TM = 0;
        static final int REQUESTS = 1;
        static final int STATUS_DATA = 2;
        static interface STATUS_DATA_ {
            static final int STATUS = 0;
            static final int SUBSTATUS = 1;
            static final int SUBEVENTSTATUS = 2;
            static interface SUBEVENTSTATUS_ {
                static final int OPERATIONNAME = 0;
                static final int OPERATIONSTATUS = 1;
                static final int TARGETOBJECTNAME = 2;
                static final int TARGETOBJECTVALUE = 3;
            }
        }
        /**
         * Entries carry a send flag at 1 and a process class at 2 instead of a binding and request
         * class.
         */
        static interface REQUESTS_ {
            static final int REQUEST_NUMBER = 0;
            static final int CPMSEND_IND = 1;
            static final int PROCESSCLASS = 2;
        }
    }

    /**
     * Has no status block; STATUS at 0 is a single field.
     */
    static interface Reply6096 {
        static final int STATUS = 0;
        static final int REQUESTS = 1;
        /**
         * Six fields per entry; cache time, process class and binding sit at 3 to 5, as in
         * RepStartup.REQUESTLIST_, but the request class is at 2 here and at 1 there.
         */
        static interface REQUESTS_ {
            static final int REQUEST_NUMBER = 0;
            static final int CPMSEND_IND = 1;
            static final int REQUESTCLASS = 2;
            static final int CACHETIME = 3;
            static final int PROCESSCLASS = 4;
            static final int REQUESTBINDING = 5;
        }
    }

    /**
     * Six top-level fields; SRVDATE at 5 follows the status block at 4.
     */
    static interface Reply6090 {
        static final int REQINFO = 0;
        static final int CLIENTREQINFO = 1;
        static final int AUTHORIZEDTASKS = 2;
        static final int APPPREFERENCES = 3;
        static final int STATUS_DATA = 4;
        static final int SRVDATE = 5;
        static interface STATUS_DATA_ {
            static final int STATUS = 0;
            static final int SUBSTATUS = 1;
            static final int SUBEVENTSTATUS = 2;
            static interface SUBEVENTSTATUS_ {
                static final int OPERATIONNAME = 0;
                static final int OPERATIONSTATUS = 1;
                static final int TARGETOBJECTNAME = 2;
                static final int TARGETOBJECTVALUE = 3;
            }
        }
        /**
         * The preferences field holds one list, QUAL at 0.
         */
        static interface APPPREFERENCES_ {
            static final int QUAL = 0;
            /**
             * Like Request6092.QUAL_, with a person id added at 2.
             */
            static interface QUAL_ {
                static final int SECTION = 0;
                static final int PARAMETER_DATA = 1;
                static final int PERSON_ID = 2;
            }
        }
        /**
         * Authorized tasks also hold a single list, at 0.
         */
        static interface AUTHORIZEDTASKS_ {
            static final int QUAL = 0;
            /**
             * Eight fields per entry, 0 through 7, with the task and request numbers first.
             */
            static interface QUAL_ {
                static final int TASK_NUMBER = 0;
                static final int REQUEST_NUMBER = 1;
                static final int EXPERT_IND = 2;
                static final int REQUESTCLASS = 3;
                static final int CACHETIME = 4;
                static final int CPMSEND_IND = 5;
                static final int PROCESSCLASS = 6;
                static final int REQUESTBINDING = 7;
            }
        }
        /**
         * Fifteen fields, 0 through 14; the first six match REQINFO_, after which the two layouts
         * diverge.
         */
        static interface CLIENTREQINFO_ {
            static final int UPDT_ID = 0;
            static final int UPDT_APPLCTX = 1;
            static final int UPDT_APPID = 2;
            static final int POSITION_CD = 3;
            static final int LOCATION_CD = 4;
            static final int DEFAULT_LOC_CD = 5;
            static final int LOG_LEVEL = 6;
            static final int DEVICE_ADDRESS = 7;
            static final int DEVICE_LOCATION = 8;
            static final int APPLICATION_NAME = 9;
            static final int USERNAME = 10;
            static final int PERSON_NAME = 11;
            static final int PHYSICIAN_IND = 12;
            static final int EMAIL = 13;
            static final int APP_CACHE_IND = 14;
        }
        /**
         * Nine fields; QUAL at 7 is a list numbered by QUAL_ below, and the client node name
         * follows at 8.
         */
        static interface REQINFO_ {
            static final int UPDT_ID = 0;
            static final int UPDT_APPLCTX = 1;
            static final int UPDT_APPID = 2;
            static final int POSITION_CD = 3;
            static final int LOCATION_CD = 4;
            static final int DEFAULT_LOC_CD = 5;
            static final int REQUEST_LOG_LEVEL = 6;
            static final int QUAL = 7;
            static final int CLIENT_NODE_NAME = 8;
            /**
             * Task number, request number and send flag at 0 through 2.
             */
            static interface QUAL_ {
                static final int TASK_NUMBER = 0;
                static final int REQUEST_NUMBER = 1;
                static final int CPMSEND_IND = 2;
            }
        }
    }

    /**
     * Nine fields at 0 through 8, each with an entry layout below, then the status block at 9.
     */
    static interface RepStartup {
        static final int APPLIST = 0;
        static final int TASKLIST = 1;
        static final int REQUESTLIST = 2;
        static final int REQPROCLIST = 3;
        static final int APPTASKLIST = 4;
        static final int TASKREQUESTLIST = 5;
        static final int APPGROUPLIST = 6;
        static final int APPACCESSLIST = 7;
        static final int TASKACCESSLIST = 8;
        static final int STATUS_DATA = 9;
        static interface STATUS_DATA_ {
            static final int STATUS = 0;
            static final int SUBSTATUS = 1;
            static final int SUBEVENTSTATUS = 2;
            static interface SUBEVENTSTATUS_ {
                static final int OPERATIONNAME = 0;
                static final int OPERATIONSTATUS = 1;
                static final int TARGETOBJECTNAME = 2;
                static final int TARGETOBJECTVALUE = 3;
            }
        }
        /**
         * Task access and app access entries share a shape: an id at 0 and a group list at 1 whose
         * entries hold a group code at 0.
         */
        static interface TASKACCESSLIST_ {
            static final int TASKNUM = 0;
            static final int APPGROUPLIST = 1;
            static interface APPGROUPLIST_ {
                static final int APPGROUPCD = 0;
            }
        }
        static interface APPACCESSLIST_ {
            static final int APPNUM = 0;
            static final int APPGROUPLIST = 1;
            static interface APPGROUPLIST_ {
                static final int APPGROUPCD = 0;
            }
        }
        /**
         * Each group entry has its code at 0 and a position list at 1.
         */
        static interface APPGROUPLIST_ {
            static final int APPGROUPCD = 0;
            static final int POSITIONLIST = 1;
            static interface POSITIONLIST_ {
                static final int POSITIONCD = 0;
            }
        }
        /**
         * Task-request and app-task entries both map one id at 0 to a list of related numbers at
         * 1.
         */
        static interface TASKREQUESTLIST_ {
            static final int TASKNUM = 0;
            static final int REQUESTLIST = 1;
            static interface REQUESTLIST_ {
                static final int REQUESTNUM = 0;
            }
        }
        static interface APPTASKLIST_ {
            static final int APPNUM = 0;
            static final int TASKLIST = 1;
            static interface TASKLIST_ {
                static final int TASKNUM = 0;
            }
        }
        /**
         * Entries hold only a request number.
         */
        static interface REQPROCLIST_ {
            static final int REQUESTNUM = 0;
        }
        /**
         * Request number at 0, request class at 1 and an expert flag at 2, unlike
         * Reply6096.REQUESTS_, which puts a send flag at 1.
         */
        static interface REQUESTLIST_ {
            static final int REQUESTNUM = 0;
            static final int REQUESTCLASS = 1;
            static final int EXPERTIND = 2;
            static final int CACHETIME = 3;
            static final int PROCESSCLASS = 4;
            static final int REQUESTBINDING = 5;
        }
        /**
         * Task number at 0 and a subtask flag at 1.
         */
        static interface TASKLIST_ {
            static final int TASKNUM = 0;
            static final int SUBTASKIND = 1;
        }
        /**
         * Nine fields per application, 0 through 8.
         */
        static interface APPLIST_ {
            static final int APPNUM = 0;
            static final int APPNAME = 1;
            static final int OBJNAME = 2;
            static final int LOGLEVEL = 3;
            static final int REQLOGLEVEL = 4;
            static final int LOGACCESSIND = 5;
            static final int APPINIIND = 6;
            static final int CACHEIND = 7;
            static final int COMMONIND = 8;
        }
    }

    /**
     * Script name at 0 and request data at 1.
     */
    static interface PrivateScript {
        static final int SCRIPTNAME = 0;
        static final int REQUESTDATA = 1;
        /**
         * Same layout as StartupRequestData, kept as a separate copy.
         */
        static interface REQUESTDATA_ {
            static final int LOADMODE = 0;
            static final int LASTUPDT_DT_TM = 1;
        }
    }

    /**
     * A context at 0 and a status code at 1.
     */
    static interface EndContext {
        static final int APPLCTX = 0;
        static final int STATUS_CODE = 1;
    }
}

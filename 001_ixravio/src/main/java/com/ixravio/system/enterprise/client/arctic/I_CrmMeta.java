/*
 * Integer positions for six groups, each numbered from 0; the PROPLIST_ interfaces number the
 * entries under their PROPLIST constant.
 */
package com.ixravio.system.enterprise.client.arctic;

interface I_CrmMeta {

    interface TaskInfo {

        final int PROPLIST = 0;

        interface PROPLIST_ {

            final int PROPNAME = 0;
            final int PROPVALUE = 1;
        }
    }

    /**
     * Same layout as TaskInfo (PROPLIST at 0, with PROPNAME 0 and PROPVALUE 1 beneath it), but it
     * is a separate type, so each is referenced on its own.
     */
    interface Properties {

        final int PROPLIST = 0;

        interface PROPLIST_ {

            final int PROPNAME = 0;
            final int PROPVALUE = 1;
        }
    }

    interface Output {

        final int STATUS = 0;
    }

    interface Input {

        final int APPID = 0;
        final int TASKID = 1;
        final int STEPID = 2;
        final int CPMPROCESS = 3;
        final int ORIGSTEPID = 4;
        final int DESTSTEPID = 5;
    }

    interface Encrypted {

        final int APPINFO = 0;
        final int TASKINFO = 1;
        final int CRC = 2;
        final int MARSHAL = 3;
    }

    interface BeginAppReqMeta {

        final int PROTOCOL = 0;
        final int USERPOSITIONCD = 1;
        final int USERID = 2;
    }
}

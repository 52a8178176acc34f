/*
 * Acknowledges a server's registration with an oadrRegisteredReport carrying code 200, "OK" and
 * the request id given to the constructor, then, after a valid answer, sends the VEN's own
 * RegisterReport with the same id. postMessage posts to the EiReport path and hands the answer to
 * processResponse.
 */
package com.garmetec.openadr.message.profileb.report;

import com.garmetec.openadr.message.profileb.OadrMessage;
import com.garmetec.openadr.ven.BOadrVen2B;

import javax.baja.xml.XElem;

public class RegisteredReport extends OadrMessage {
    public RegisteredReport(BOadrVen2B ven, String requestID) {
        super(ven, requestID);
        makeAndSendMessage();
    }

    @Override
    protected XElem getMessageContent() {
        defineMessageNs(nsXcal);
        defineMessageNs(nsEmix);
        defineMessageNs(nsPower);
        defineMessageNs(nsScale);
        return getOadrRegisteredReport();
    }

    private XElem getOadrRegisteredReport() {

        XElem oadrRegisteredReport = new XElem(nsOadr2b, "oadrRegisteredReport");

        oadrRegisteredReport.addAttr(nsEi, "schemaVersion", "2.0b");

        oadrRegisteredReport.addContent(getEiResponse());

        oadrRegisteredReport.addContent(getXlem(nsEi, "venID", getVen().getVENId()));


        return oadrRegisteredReport;
    }

    /**
     * The code and description are fixed; only the requestID varies, and it comes from the
     * constructor.
     */
    protected XElem getEiResponse() {
        XElem eiResponse = new XElem(nsEi, "eiResponse");
        eiResponse.addContent(getXlem(nsEi, "responseCode", Integer.toString(200)));
        eiResponse.addContent(getXlem(nsEi, "responseDescription", "OK"));
        eiResponse.addContent(getXlem(nsPyld, "requestID", getRequestID()));
        return eiResponse;
    }


    protected XElem getValidatedResponse(XElem response, String name) throws Exception {
        validateElem(response, nsOadr2b, "oadrPayload");

        XElem signedObject = response.elem("oadrSignedObject");
        validateElem(signedObject, nsOadr2b, "oadrSignedObject");

        return signedObject.elem(name);
    }

    @Override
    protected void postMessage() {
        processResponse(getVen().postMsg("/OpenADR2/Simple/2.0b/EiReport", getMessage()));
    }

    @Override
    protected void processResponse(XElem response) {
        try {
            if (!isResponseValid(response)) return;
            // Registration is sent only when the server accepted this acknowledgement; an invalid
            // answer ends the exchange here.
            new RegisterReport(getVen(), getRequestID());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Builds a fresh Axis Call on every invoke. The endpoint, timeout and port name set on the Stub
 * are copied onto it, every bean class of the subclass is registered for SOAP 1.1 encoding, and
 * one IN parameter and the return type are declared before the single value is sent. Nothing is
 * kept between calls, so a new endpoint or timeout on the stub takes effect at the next invoke.
 */
package belnelor;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.Constants;
import org.apache.axis.client.Call;
import org.apache.axis.client.Stub;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

/**
 * Common part of the binding stubs: one rpc/encoded SOAP call a operation, with one bean
 * parameter, in the service's namespace. Each call carries the stub's endpoint and timeout.
 */
public abstract class RpcEncodedStub extends Stub {
    private final String namespace;
    private final Class[] beans;

    protected RpcEncodedStub(URL endpointURL, Service service, String namespace, Class[] beans) {
        // A null service is replaced by a new Axis client Service, so _createCall always has a
        // service to build calls from.
        this.service = service == null ? new org.apache.axis.client.Service() : service;
        this.cachedEndpoint = endpointURL;
        this.namespace = namespace;
        this.beans = beans;
    }

    private QName typeOf(Class type) {
        // Strings map to xsd:string; any other class maps to its simple name in the stub's
        // namespace, so TransactionOut becomes {urn:belnelor}TransactionOut.
        return type == String.class ? Constants.XSD_STRING : new QName(namespace, type.getSimpleName());
    }

    protected Object invoke(String operation, String paramName, Object valor, Class returnType) throws RemoteException {
        Call call;
        try {
            call = _createCall();
        } catch (ServiceException e) {
            throw new AxisFault("Failure trying to get the Call object", e);
        }
        if (cachedEndpoint != null) call.setTargetEndpointAddress(cachedEndpoint);
        if (cachedTimeout != null) call.setTimeout(cachedTimeout);
        if (cachedPortName != null) call.setPortName(cachedPortName);
        call.setEncodingStyle(Constants.URI_SOAP11_ENC);
        for (Class bean : beans) {
            call.registerTypeMapping(bean, typeOf(bean), BeanSerializerFactory.class, BeanDeserializerFactory.class);
        }
        call.setOperationName(new QName(namespace, operation));
        // The parameter type comes from the runtime class of valor, so a null valor throws
        // NullPointerException here, before any request is sent.
        call.addParameter(paramName, typeOf(valor.getClass()), valor.getClass(), ParameterMode.IN);
        call.setReturnType(typeOf(returnType), returnType);
        return call.invoke(new Object[] {valor});
    }
}

package gov.pr.celepar.framework.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Utilitários de reflexão.
 */
public class Reflexao {

	/**
	 * Lista os métodos get públicos e sem parâmetros do objeto, exceto getClass.
	 * 
	 * @param obj objeto
	 * @return lista dos métodos get
	 */
	public static List<Method> listaMetodosGet(Object obj) {
		List<Method> lista = new ArrayList<Method>();
		for (Method method : obj.getClass().getMethods()) {
			String nome = method.getName();
			if (nome.startsWith("get") && nome.length() > 3 && method.getParameterTypes().length == 0
					&& !nome.equals("getClass")) {
				lista.add(method);
			}
		}
		return lista;
	}
}
